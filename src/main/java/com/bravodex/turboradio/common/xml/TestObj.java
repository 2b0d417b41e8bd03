/*
 * Minimal type with a single public String field, parsed by XmlReader's main method.
 */
package com.bravodex.turboradio.common.xml;

class TestObj {
	public String a;
}
