/*
 * Holds one medicine order: the order id, the medicine's name, price and picture, the fees, the
 * receiver and buyer details, and a list of Shopping items. All values are plain public fields
 * with no checks.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.medicament.Shopping;

import java.io.Serializable;
import java.util.List;

public class MyOrderInfoPojo implements Serializable {
    public String order_id;
    public String medicines;
    public String medicines_name;//drug name
    public String medicines_specification;	//drug specifications
    public String medicines_price;//medicine list price 
    public String medicines_happy_price;		//medicines Joy price
    public String medicines_pic;		//medicines picture address
    public String medicines_explain;		//drug explanation
    
    /**
     * freight and total_fee are text, so any sum must be parsed by the caller.
     */
    public String freight;
    public String total_fee;//Total order  
    public String receiver;
    public String receiver_address;
    /**
     * This is the only String field with a preset value; every other String starts null.
     */
    public String delivery_time="\u5de5\u4f5c\u65e5";			//working days by default
    public String buyer;
    public String buyer_mobile;
    public String pre_order_date;
    public String receiver_province;
    public String receiver_city;
    public String receiver_district;
    public String receiver_mobile;
    public String receiver_second_mobile;
    public String receiver_phone;
    public String receiver_zip;
    public String speicalInfo;//message
	/**
	 * A fixed serialVersionUID keeps serialized copies readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * shopList stays null until assigned, so callers must check it before iterating.
	 */
	public List<Shopping> shopList=null;
    
}
