/*
 * A Serializable bean for one route to the hotel: where it starts, the place name, how to get
 * there and the distance, all as Strings.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class HotelOrderTrafficInfo implements Serializable {
	private String startLocation = null;
	private String locationName = null;
	private String arrivalWay = null;
	private String distance = null;

	/**
	 * Leaves all four fields null, so they are filled through the setters afterwards.
	 */
	public HotelOrderTrafficInfo(){}
	
	/**
	 * Stores the four values in the order they are given, with no checks, so swapping two
	 * arguments swaps the fields without any error.
	 */
	public HotelOrderTrafficInfo(String startLocation 
								,String locationName 
								,String arrivalWay
								,String distance){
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

	public void setDistance(String distance) {
		this.distance = distance;
	}
	

}
