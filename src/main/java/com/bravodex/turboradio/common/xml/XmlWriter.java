/*
 * Writes a list as a root list element holding one item element for each object. Each non-null
 * public field becomes a child element, named after the field, whose value sits inside CDATA.
 */
package com.bravodex.turboradio.common.xml;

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

	public void serialize() throws Exception {
		out.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?><list>");
		for (Object o : this.datas) {
			if(handler==null){
				handler=new ObjectHandler(o.getClass());
			}
			serialize(o);
		}
		out.write("</list>");
	}

	protected void serialize(Object o) throws Exception {
		this.out.write("<item>");
		// Takes every public field of any type, including static ones, and writes it through
		// toString. XmlReader reads back only String fields.
		for (Field f : o.getClass().getFields()) {
			serialize(o, f);
		}
		out.write("</item>");
	}

	protected void serialize(Object o, Field f) throws Exception {
		Object v = f.get(o);
        if(v==null)
        	return;
        this.out.write("<");
        this.out.write(f.getName());
		this.out.write("><![CDATA[");
		// Splitting ]]> across two CDATA sections keeps it in the text: a]]>b is written as
		// <![CDATA[a]]]]><![CDATA[>b]]>.
		out.write(v.toString().replace("]]>", "]]]]><![CDATA[>"));
		this.out.write("]]></");
		this.out.write(f.getName());
		this.out.write(">");
	}
}
