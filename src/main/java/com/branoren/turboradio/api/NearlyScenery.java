/*
 * Serializable holder for a nearby scenic spot's name, address and grade, with paging counts.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class NearlyScenery implements Serializable {
	public String name;
	public String address;
	public String grade;
	public int id;
	public int page;
	public int pageSize;
	public int totalCount;
	public int totalPage;

}
