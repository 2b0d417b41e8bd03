/*
 * Static helpers that write a list to an XML file with XmlWriter and read one back with XmlReader.
 * The file stream is closed even when serialization or parsing throws.
 */
package com.bravodex.turboradio.common.xml;

import java.io.FileReader;
import java.io.FileWriter;
import java.util.List;

public abstract class XmlSerializer {
	public static void write(String path, List datas) throws Exception {
		FileWriter out = new FileWriter(path);
		try {
			XmlWriter writer = new XmlWriter(out, datas);
			writer.serialize();
		} finally {
			out.close();
		}
	}

	public static List read(String path, Class clz) throws Exception {
		FileReader in = new FileReader(path);
		try {
			XmlReader reader = new XmlReader(in, clz);
			return reader.deserialize();
		} finally {
			in.close();
		}
	}
}
