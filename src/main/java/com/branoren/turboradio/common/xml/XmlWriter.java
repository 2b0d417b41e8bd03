/*
 * Writes a list as an XML document with a list root and one item per object. Inside each item,
 * every public field with a non-null value becomes an element named after the field, with its
 * value wrapped in CDATA. XmlReader reads this format back, though it restores only String fields.
 */
package com.branoren.turboradio.common.xml;

import java.io.Writer;
import java.lang.reflect.Field;
import java.util.List;

public class XmlWriter {
	private Writer out;
	private List datas;
	
	ObjectHandler handler;
	
	public XmlWriter(Writer out, List datas) {
		this.out = out;
		this.datas = datas;
	}
	
	public void serialize() throws Exception{
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out.write("<list>");
		for(Object o : datas) {
			if(handler == null) {
				handler = new ObjectHandler(o.getClass());
			}
			serialize(o);
		}
		out.write("</list>");
	}
	
	protected void serialize(Object o) throws Exception{
		out.write("<item>");
		// getFields also includes static and non-String public fields, and their values are
		// written using toString.
		for(Field f : o.getClass().getFields()) {
			serialize(o,f);
		}
		out.write("</item>");
	}
	
	
	protected void serialize(Object o, Field f) throws Exception{
		Object v = f.get(o);
		if(v != null) {
			out.write("<");
			out.write(f.getName());
			out.write("><![CDATA[");
			// split "]]>" so the value cannot end the CDATA section
			out.write(v.toString().replace("]]>", "]]]]><![CDATA[>"));
			out.write("]]></");
			out.write(f.getName());
			out.write(">");
		}
	}
	
	
}
