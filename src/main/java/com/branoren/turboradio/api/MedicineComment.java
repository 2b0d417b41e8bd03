/*
 * A single medicine comment with id, content, marks and author name, plus the request key names
 * used to page through comments.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class MedicineComment implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * KEY_PAGE and KEY_PAGE_SIZE hold the same text as the paging keys in MedicamentList.
	 */
	public static final String KEY_MEDICINE_ID = "medicine_id";
	public static final String KEY_PAGE = "page";
	public static final String KEY_PAGE_SIZE = "page_size";
	public String id;
	public String content;
	public String marks;
	public String name;

}
