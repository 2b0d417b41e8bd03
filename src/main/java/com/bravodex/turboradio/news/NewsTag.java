/*
 * Holds an article id and an isHot flag that starts at 0.
 */
package com.bravodex.turboradio.news;

class NewsTag{	
	public int isHot = 0;
	public String id;
}
