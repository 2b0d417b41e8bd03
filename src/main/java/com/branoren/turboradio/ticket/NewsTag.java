/*
 * Holds an item id and an integer hot flag.
 */
package com.branoren.turboradio.ticket;

class NewsTag {
	public String id;
	public int isHot;
}
