/*
 * Static helpers that write a list of objects to an XML file with XmlWriter and read a list back
 * with XmlReader. Each helper closes its stream whether or not the call throws.
 */
package com.branoren.turboradio.common.xml;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public abstract class XmlSerializer {

	public static void write(String pathName, List datas) throws Exception {
		FileWriter out = new FileWriter(pathName);
		try {
			new XmlWriter(out, datas).serialize();
		}finally{
			out.close();
		}
	}
	
	public static List read(String pathName, Class clz) throws Exception {
		FileReader in = new FileReader(pathName);
		try {
			return new XmlReader(in, clz).deserialize();
		}finally{
			in.close();
		}
	}

}
