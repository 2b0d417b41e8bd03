/*
 * A small class with one public String field, used by XmlReader's main to try out parsing.
 */
package com.branoren.turboradio.common.xml;

class TestObj {
	public String a;
}
