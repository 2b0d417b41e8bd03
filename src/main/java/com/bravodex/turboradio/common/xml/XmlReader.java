/*
 * Turns an XML list of items into a list of new instances of a given class through SAX callbacks.
 * Each element one level below the root creates an instance through ObjectHandler. Text inside
 * deeper elements is collected and assigned to the String field with that element's name. The
 * instance is added to the result when its element closes. The parse state lives in instance
 * fields, and startDocument clears it.
 */
package com.bravodex.turboradio.common.xml;

import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReader extends DefaultHandler {
	public static final String ITEM = "item";
	public static final String LIST = "list";
	static SAXParserFactory saxFactory = SAXParserFactory.newInstance();
	private Constructor constructor;
	private Reader in;
	private Class clz;
	private List datas;
	private int level = 0;
	/**
	 * Cleared when each field element starts and appended to in characters, because SAX may
	 * deliver one text node in several chunks.
	 */
	private StringBuilder currentValue = new StringBuilder();
	/**
	 * Name of the most recently opened element. When a field element closes, it gives the field
	 * name passed to populate.
	 */
	private String currentName;
	private Object currentObj;
	ObjectHandler handler;

	public XmlReader(Reader in, Class clz) {
		this.in = in;
		this.clz = clz;
		this.datas = new ArrayList();
		this.handler = new ObjectHandler(clz);
	}

	public List deserialize() throws Exception {
		SAXParser parser = saxFactory.newSAXParser();
		org.xml.sax.XMLReader xmlReader = parser.getXMLReader();
		try {
			// Turning these features off stops the parser from loading external resources named by
			// entities in the document.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (SAXException e) {
			// the parser does not support these features
		}
		parser.parse(new InputSource(this.in), this);
		return this.datas;
	}

	public void startDocument() throws SAXException {
		this.datas.clear();
		this.level = 0;
		super.startDocument();
	}

	// level 0 is the list, level 1 an item, deeper levels are the item's fields
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		this.currentName = qName;
		switch (this.level) {
		case 0:
			break;
		case 1:
			createItem();
			break;
		default:
			this.currentValue.delete(0, currentValue.length());
		}
		this.level += 1;
		super.startElement(uri, localName, qName, attributes);
	}

	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		this.level -= 1;
		// level now holds the depth of the closing element. For
		// <list><item><a>M</a></item></list>: closing a leaves 2 and sets a to "M", closing item
		// leaves 1 and adds the object, and closing list leaves 0.
		switch (this.level) {
		case 0:
			break;
		case 1:
			// currentObj is added as it is. The next item start replaces it with a new instance.
			this.datas.add(this.currentObj);
			break;
		default:
			try {
				// Names with no matching String field are skipped by ObjectHandler.set. Reflection
				// failures are wrapped and end the parse as a SAXException.
				populate(this.currentName, this.currentValue.toString());
			} catch (Exception e) {
				throw new SAXException(e);
			}
		}
		super.endElement(uri, localName, qName);
	}

	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// Text at level 0 or 1, such as whitespace between items, is not collected.
		if (this.level > 1)
			this.currentValue.append(new String(ch, start, length));
	}

	/**
	 * Throws SAXException when the class cannot be instantiated, for example when it has no
	 * accessible no-argument constructor.
	 */
	protected void createItem() throws SAXException {
		try {
			this.currentObj = this.handler.newInstance();
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	protected void populate(String name, String value) throws Exception {
		 handler.set(currentObj, name, value);
	}

	/**
	 * Parses a one-item sample into TestObj and discards the result.
	 */
	public static void main(String[] args) throws Exception {
		String test="<?xml version=\"1.0\"?><list><item><a>M</a></item></list>";
		(new XmlReader(new StringReader(test),TestObj.class)).deserialize();
	}
}
