/*
 * Uses SAX to parse a two-level XML list into objects of one class. The root element is skipped,
 * each child of the root creates a new instance through ObjectHandler, and each element below that
 * sets the String field with the same name from its collected text. level tracks the depth, and
 * each instance is added to datas when its item element closes.
 */
package com.branoren.turboradio.common.xml;

import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlReader extends DefaultHandler {
	
	private Reader in;
	private Class clz;
	static SAXParserFactory saxFactory = SAXParserFactory.newInstance();
	private List datas;
	public static final String LIST = "list";
	public static final String ITEM = "item";
	/**
	 * Depth before an element opens: 0 for the root, 1 for an item, 2 or more for a field.
	 */
	private int level = 0;
	private String currentName;
    private StringBuilder currentValue = new StringBuilder();
    private Object currentObj;
    ObjectHandler handler;
    
    public XmlReader(Reader in, Class clz){
    	this.in = in;
    	this.clz = clz;
    	this.datas = new ArrayList();
    	this.handler = new ObjectHandler(clz);
    }
	
	public List deserialize() throws Exception{
		SAXParser parser = saxFactory.newSAXParser();
		parser.parse(new InputSource(this.in), this);
		return this.datas;
	}
	
	
	@Override
	public void startDocument() throws SAXException {
		datas.clear();
		level = 0;
		super.startDocument();
	}


	@Override
	public void startElement(String uri, String localName,
			String qName, Attributes attributes) throws SAXException {
		currentName = qName;
		// level is read before it is incremented, so each case matches the depth of the element
		// now opening; the buffer is cleared so each field starts with empty text.
		switch(level){
			case 0: //根元素<list />
				break;
			case 1: //<item/>
				createItem();
				break;
			default:
				currentValue.delete(0, currentValue.length());
				break;
		}
		level ++;
		super.startElement(uri, localName, qName, attributes);
	}


	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// level is decremented first, so each case sees the same value the element had when it
		// opened.
		level --;
		switch(level){
			case 0: //根节点
				break;
			case 1: //<item/>
				datas.add(currentObj);
				break;
			default: //数据字段
				try {
					// Reflection failures are wrapped in SAXException so they pass out of parse
					// and deserialize.
					populate(currentName, currentValue.toString());
				} catch (Exception e) {
					throw new SAXException(e);
				}
				break;
		}
		super.endElement(uri, localName, qName);
	}


	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		super.characters(ch, start, length);
		// A single element's text may arrive over several calls, so it is appended; whitespace at
		// item depth is discarded when the next field clears the buffer.
		if(level > 1) { //根节点<list />不处理
			currentValue.append(new String(ch, start, length));
		}
	}
	
	/**
	 * create a data object
	 * @throws SAXException 
	 */
	protected void createItem() throws SAXException {
		try {
			currentObj = handler.newInstance();
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}
	
	/**
	 * populate a property of the data object 
	 */
	protected void populate(String name, String value) throws Exception{
		handler.set(currentObj, name, value);
	}
	
	
	//主要实现反射封装属性 测试main 
	
	public static void main(String[] args) throws Exception {
		String test = "<?xml version=\"1.0\"?><list><item><a>M</a></item></list>";
		new XmlReader(new StringReader(test), TestObj.class).deserialize();
	}
	
	
}
