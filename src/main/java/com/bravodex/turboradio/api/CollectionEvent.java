/*
 * Holds only a collection timestamp for collected events.
 */
package com.bravodex.turboradio.api;

public class CollectionEvent {

	public String collect_date;
}
