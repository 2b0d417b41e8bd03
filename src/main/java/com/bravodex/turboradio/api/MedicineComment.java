package com.bravodex.turboradio.api;

import java.io.Serializable;

public class MedicineComment implements Serializable{
	private static final long serialVersionUID = 1L;

	/**
	 * Request parameter names for the comment list call. The fields below hold one comment, with
	 * marks kept as text.
	 */
	public static final String KEY_MEDICINE_ID = "medicine_id";// query conditions
	public static final String KEY_PAGE = "page";// Page number
	public static final String KEY_PAGE_SIZE = "page_size";// Page size

	public String id;
	public String name;
	/**
	 * evaluation grade
	 */
	public String marks;
	/**
	 * Evaluation content
	 */
	public String content;
}
