/*
 * Serializable ticket-order model mapped from order JSON. It also holds request parameter names
 * for order submission and the orderStatus value constants. SceneryOrderApi.SceneryOrderList fills
 * orders along with the paging fields (page, pageSize, totalPage, totalCount). runingOrders and
 * overOrders are not assigned by SceneryOrderApi.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;
import java.util.List;

/**
 * 门票订单
 * 
 */
public class SceneryOrder implements Serializable {

    // =(orderStatus)
    public static final String STATUS_NOTSTATRT = "0";// 未生效
    /**
     * Status codes are strings, so compare them with equals, not ==.
     */
    public static final String STATUS_STARTED = "1";// 生效
    public static final String STATUS_FINISHED = "-1";// 完成的（这里统一为一个了）
    
    
    /**
     * Request parameter names; keys and values are passed to SceneryOrderApi as parallel arrays
     * matched by index.
     */
    public static final String MEMBER_ID_K = "memberId";
    public static final String SCENERY_ID_K = "sceneryId";
    public static final String TICKET_PRICEID_K = "ticketPriceId";
    public static final String TICKET_NUMBER_K = "ticketNumber";
    public static final String TRAVELER_NAME_K = "travelerName";
    public static final String TRAVELER_MOBILE_K = "travelerMobile";
    public static final String BOOKING_NAME_K = "bookingName";
    public static final String BOOKING_MOBILE_K = "bookingMobile";
    public static final String TRAVEL_DATE_K = "travelDate";


    public String mobile;
    public String orderType;
    public String orderStatusValue;
    public String rspDesc;
    public int pageSize;
    public String orderSerialId;
    public List<Order> runingOrders;
    public List<Order> overOrders;
    public int totalPage;
    public String rspCode;
    public int page;
    public int totalCount;
    public List<Order> orders;


    /**
     * One row of the orders list, filled from each element of the response's "orders" array.
     */
    public static class Order implements Serializable {
        public String orderStatus;
        public String value;
        public String amount;
        public String sceneryName;
        public String creationTime;
        public String orderSerialId;
        public String travelDate;

    }

}
