/*
 * Advertisement copy that also records when it was collected.
 */
package com.bravodex.turboradio.api;

public class CollectionAdvertisement extends Advertisement {

	private static final long serialVersionUID = 1L;
	public String collect_date;

}
