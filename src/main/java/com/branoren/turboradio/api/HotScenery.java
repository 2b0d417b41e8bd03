/*
 * A serializable holder for a scenic spot's id, address and amount, together with its province
 * name and id.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class HotScenery implements Serializable{
	/**
	 * 景点
	 */
	public int sceneryId;
	public  String sceneryAddress;
	public  float sceneryAmount;
	
	public String provinceName;
	public int provinceId;
	
}
