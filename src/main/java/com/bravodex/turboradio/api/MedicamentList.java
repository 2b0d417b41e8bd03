/*
 * Holds one entry of the medicine list together with the request-key names used to search it.
 * MedicamentApi.allMedicaments creates one instance for each element of the "medicines" array and
 * fills it with JSONUtil.JSONToObject.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class MedicamentList implements Serializable {
	public static final String COMMA=",";
	/**
	 * These constants are request parameter names, not values; they go into the keys array of a
	 * list request.
	 */
	public static final String SEARCH_PAGE = "page";// Page number
	public static final String SEARCH_PAGE_SIZE = "page_size";// Page size

	public static final String SEARCH_NAME = "medicine_name";// Medicine name
	public static final String SEARCH_SUBJECT_ID = "subject_id";// Subject id
	public static final String SEARCH_CATEGORY_ID = "categroy_id";    
    public static final String SEARCH_SORT="sort";
	private static final long serialVersionUID = 1L;
	public String id;
	/**
	 * Network address of the small picture
	 */
	public String small_pic;
	public String medicine_name;
	public String price;
	public String specification;
	public String name;
	public String categroy_id;
	public String subject_id;
	public String sort;
	/**
	 * page and page_size are ints, so they read 0 until set.
	 */
	public int page;
	public int page_size;
	
}
