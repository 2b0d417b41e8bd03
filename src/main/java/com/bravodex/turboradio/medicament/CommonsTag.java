/*
 * Holds an id string and an integer isHot flag.
 */
package com.bravodex.turboradio.medicament;

class CommonsTag {
	/*
	 * id
	 */
	public String id;
	public int isHot;
}
