/*
 * An order form for a medicine purchase, with receiver and buyer contacts, fee, freight, delivery
 * time and the medicines ordered, all as public fields. The constructor gives delivery_time a
 * default text and leaves shopList empty as null.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.medicament.Shopping;

import java.io.Serializable;
import java.util.List;

public class MyOrderInfoPojo implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public String order_id;

	public String receiver;
	
	public String receiver_province;
	
	public String receiver_district;
	
	public String receiver_city;
	
	public String receiver_zip;

	public String receiver_address;
	
	public String receiver_mobile;
	
	public String receiver_second_mobile;

	public String receiver_phone;
	
	public String speicalInfo;

	public String buyer;
	
	public String buyer_mobile;

	public String total_fee;
	
	public String delivery_time;
	
	public String freight;
	
	
	public String pre_order_date;
	
	public String medicines;
	/**
	 * Null until assigned. The constructor sets it to null again.
	 */
	public List<Shopping> shopList = null;
	public String medicines_name;
	public String medicines_price;
	public String medicines_happy_price;
	public String medicines_specification;
	public String medicines_explain;
	public String medicines_pic;
	
	
	
	/**
	 * Every new order starts with the fixed working-day text as its delivery time, and callers can
	 * overwrite that value.
	 */
	public MyOrderInfoPojo(){
		delivery_time = "工作日";
		shopList = null;
	}

}
