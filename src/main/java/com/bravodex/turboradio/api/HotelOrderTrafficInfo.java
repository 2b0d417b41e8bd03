/*
 * Holds one way to reach a place: a start point, a location name, a means of arrival and a
 * distance, all as Strings.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class HotelOrderTrafficInfo implements Serializable {
	private String startLocation=null;
	private String locationName=null;
	private String arrivalWay=null;
	private String distance=null;
	public HotelOrderTrafficInfo() {
		super();
	}

	/**
	 * Fills all four fields in one call, in the order start, name, way, distance; the no-argument
	 * constructor leaves them null for the setters to fill.
	 */
	public HotelOrderTrafficInfo(String startLocation, String locationName,
			String arrivalWay, String distance) {
		super();
		this.startLocation = startLocation;
		this.locationName = locationName;
		this.arrivalWay = arrivalWay;
		this.distance = distance;
	}
	public String getStartLocation() {
		return startLocation;
	}
	public void setStartLocation(String startLocation) {
		this.startLocation = startLocation;
	}
	public String getLocationName() {
		return locationName;
	}
	public void setLocationName(String locationName) {
		this.locationName = locationName;
	}
	public String getArrivalWay() {
		return arrivalWay;
	}
	public void setArrivalWay(String arrivalWay) {
		this.arrivalWay = arrivalWay;
	}
	public String getDistance() {
		return distance;
	}
	/**
	 * distance is stored as text with no unit or numeric check.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
}
