package com.bravodex.turboradio.api;

import java.io.Serializable;

/**
 * One row of the order list. money and quantity are text, so parse them before any arithmetic.
 */
public class MyOrderListPojo implements Serializable {
    public String order_id;//Order number
    public String receiver;//the consignee
    public String money;//Order total amount
    public String pre_order_date;//Order time
    public String quantity;//Number of drugs
	private static final long serialVersionUID = 1L;
	
}
