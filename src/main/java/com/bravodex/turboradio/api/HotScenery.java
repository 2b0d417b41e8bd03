/*
 * Plain serializable holder for one popular scenic spot and its province.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class HotScenery implements Serializable{
	public int sceneryId;
	public String sceneryAddress;
	public float sceneryAmount;
	public String provinceName;
	public int provinceId;
}
