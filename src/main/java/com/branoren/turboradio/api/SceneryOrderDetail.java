/*
 * Holds one scenic order's details, filled by SceneryOrderApi.getSceneryOrderDetail. amount and
 * commentBonus are doubles, and the other values are strings.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class SceneryOrderDetail implements Serializable {
	public String bookingMobile;
	public double amount;
	public String creationDate;
	public String orderStatus;
	public String sceneryName;
	public String travelerName;
	public String bookingName;
	public String travelerDate;
	public String travelerMobile;
	public double commentBonus;
	public String ticketNumber;
	public String orderSerialId;
	public String ticketType;
	public String value;
	public String sceneryType;
}
