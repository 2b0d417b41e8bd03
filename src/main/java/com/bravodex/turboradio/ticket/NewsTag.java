/*
 * Plain data holder pairing an id string with an integer isHot value.
 */
package com.bravodex.turboradio.ticket;

class NewsTag {
	public String id;
	public int isHot;
}
