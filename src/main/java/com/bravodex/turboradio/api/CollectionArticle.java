/*
 * Article copy that also records when it was collected.
 */
package com.bravodex.turboradio.api;

public class CollectionArticle extends Article {

	public String collect_date;

}
