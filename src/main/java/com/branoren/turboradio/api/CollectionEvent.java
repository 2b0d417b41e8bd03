/*
 * Holds only the date string recording when an event was collected.
 */
package com.branoren.turboradio.api;

public class CollectionEvent {

	public String collect_date;
}
