/*
 * Plain holder for a string id and an integer isHot flag.
 */
package com.bravodex.turboradio.medicament;

class NewsTag {

	public NewsTag() {
	}

	public String id;

	public int isHot;

}
