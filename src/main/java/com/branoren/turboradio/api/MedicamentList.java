/*
 * A medicine entry in a result list, with id, name, price, picture and specification. It also has
 * fields and constants for the search settings: name, subject, category, sort and paging.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class MedicamentList implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Each SEARCH_ value is the same text as one field name below. For example, SEARCH_CATEGORY_ID
	 * and the field categroy_id both read "categroy_id".
	 */
	public static final String SEARCH_NAME = "medicine_name";
	public static final String SEARCH_SUBJECT_ID = "subject_id";
	public static final String SEARCH_CATEGORY_ID = "categroy_id";
	public static final String SEARCH_PAGE = "page";
	public static final String SEARCH_PAGE_SIZE = "page_size";
	public static final String SEARCH_SORT = "sort";
	public static final String COMMA = ",";

	public String id;
	public String name;
	public String price;
	public String small_pic;
	public String specification;
	public String sort;
	public String subject_id;
	public String categroy_id;
	public int page;
	public int page_size;
	public String medicine_name;
}
