/*
 * Advertisement plus the date string recording when it was collected.
 */
package com.branoren.turboradio.api;

public class CollectionAdvertisement extends Advertisement {

	private static final long serialVersionUID = 1L;
	
	public String collect_date;
}
