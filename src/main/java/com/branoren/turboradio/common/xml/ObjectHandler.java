/*
 * Reads and writes an object's public, non-static String fields by name through reflection, and
 * creates instances through the class's no-argument constructor. The field map is built once in
 * the constructor, and XmlReader uses it to fill objects from element names.
 */
package com.branoren.turboradio.common.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ObjectHandler {

	protected Class clz;
	protected Map<String, Field> fields = new HashMap<String, Field>();
	
	public ObjectHandler(Class clz) {
		this.clz = clz;
		for(Field f : clz.getFields()) {
			if(((f.getModifiers() & Modifier.STATIC) == Modifier.STATIC)          ///静态属性
					|| !f.getType().equals(String.class)) {          //暂时只支持String
				continue;
			}
			fields.put(f.getName(), f);
		}
	}
	
	public Object newInstance() throws Exception{
		return clz.newInstance();
	}
	
	public void set(Object o, String name, String v) throws Exception{
		// Names with no matching String field are ignored, so unknown elements do not cause a
		// failure.
		if(fields.containsKey(name)) {
			fields.get(name).set(o, v);
		}
	}
	
	public String get(Object o, String name) throws Exception{
		// Returns null both for an unknown name and for a field that holds null.
		return !fields.containsKey(name) ? null : (String)fields.get(name).get(o);
	}
	
	public String[] getFields() {
		return fields.keySet().toArray(new String[0]);
	}
	
}
