/*
 * Serializable order detail filled directly from the top-level response by
 * SceneryOrderApi.getSceneryOrderDetail; amount and commentBonus are doubles, the rest strings.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

/** 
 * 门票订单Detail
 */
public class SceneryOrderDetail implements Serializable {

    public String sceneryName;
    public String travelerMobile;
    public double amount;
    public String creationDate;
    public String orderStatus;
    public String orderSerialId;
    public String ticketNumber;
    public String value;
    public String ticketType;
    public String sceneryType;
    public double commentBonus;
    public String travelerDate;
    public String travelerName;
    public String bookingMobile;
    public String bookingName;

}
