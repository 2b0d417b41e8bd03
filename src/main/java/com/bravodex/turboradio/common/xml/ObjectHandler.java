/*
 * Gives access, by field name, to the public, non-static String fields of one class, so XmlReader
 * and XmlWriter can create instances and read or write those fields. The field map is built once
 * in the constructor. set ignores unknown names, and get returns null for them.
 */
package com.bravodex.turboradio.common.xml;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Map;

public class ObjectHandler {
	protected Map<String, Field> fields = new HashMap();
	protected Class clz;

	public ObjectHandler(Class clz) {
		this.clz = clz;
		for(Field f : clz.getFields()){
			if((f.getModifiers() & Modifier.STATIC) == Modifier.STATIC)
				continue;
			if(f.getType().equals(String.class)){
				this.fields.put(f.getName(), f);
			}
		}
	}
	
	public Object newInstance()throws Exception{
		return clz.newInstance();
	}
	
	public void set(Object o, String name, String v)throws Exception{
		if(fields.containsKey(name))
		fields.get(name).set(o, v);
	}
	
	public String get(Object o, String name)throws Exception{
		if(!fields.containsKey(name))return null;
		return (String)fields.get(name).get(o);
	}
	
	public String[] getFields(){
		return fields.keySet().toArray(new String[0]);
	}

}
