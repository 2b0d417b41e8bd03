/*
 * Holds an id string and an int isHot flag, with no behaviour.
 */
package com.branoren.turboradio.medicament;

class NewsTag {
	public String id;
	public int isHot;
}
