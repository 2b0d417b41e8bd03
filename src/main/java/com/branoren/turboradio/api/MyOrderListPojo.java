/*
 * Holds one row of the medicine order list that ShoppingCartApi.getOrders maps from each "orders"
 * entry.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class MyOrderListPojo implements Serializable{
	private static final long serialVersionUID = 1L;
	public String money;
	public String order_id;
	public String pre_order_date;
	public String quantity;
	public String receiver;
}
