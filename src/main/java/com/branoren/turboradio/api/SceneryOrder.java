/*
 * Serializable holder for scenic order replies; SceneryOrderApi maps submit, cancel and list
 * responses onto it. The nested Order class holds one list entry. The *_K constants name
 * order-submission parameters.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;
import java.util.List;

public class SceneryOrder implements Serializable{
	public String orderStatusValue;
	public String orderType;
	public String orderSerialId;
	public String mobile;
	public String rspCode;
	public String rspDesc;
	public List<Order> runingOrders;
	public List<Order> overOrders;
	public List<Order> orders;
	public int page;
	public int pageSize;
	public int totalPage;
	public int totalCount;
	public static class Order implements Serializable{
		public String sceneryName;
		public String orderSerialId;
		public String creationTime;
		public String travelDate;
		public String amount;
		public String  value;
		public String orderStatus;
	}
	public final static String MEMBER_ID_K="memberId";
	public final static String SCENERY_ID_K="sceneryId";
	public final static String TRAVELER_NAME_K="travelerName";
	public final static String TRAVELER_MOBILE_K="travelerMobile";
	public final static String BOOKING_MOBILE_K="bookingMobile";
	public final static String BOOKING_NAME_K="bookingName";
	public final static String TRAVEL_DATE_K="travelDate";
	public final static String TICKET_PRICEID_K="ticketPriceId";
	public final static String TICKET_NUMBER_K="ticketNumber";
	
	/**
	 * Status codes kept as strings, matching the String type of Order.orderStatus, so compare them
	 * with equals rather than ==.
	 */
	public final static String STATUS_FINISHED="-1";
	public final static String STATUS_NOTSTATRT="0";
	public final static String STATUS_STARTED="1";
}
