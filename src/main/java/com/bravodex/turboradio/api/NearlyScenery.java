/*
 * Holds one nearby scenic spot with paging values; its ints start at 0 and its Strings at null.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class NearlyScenery implements Serializable{
	public int id;
	public String name;
	public int totalCount;
	public String grade;
	public int page;
	public int totalPage;
	public int pageSize;
	public String address;
}
