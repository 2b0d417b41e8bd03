/*
 * Holds one medicine's details, filled by MedicamentApi.medicienDetail from the top-level response
 * object, and names the request key for the id.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class MedicineDetail implements Serializable {
	/**
	 * Id query conditions
	 */
	public static final String QUERY_MEDICINET_ID="medicine_id";
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	/**
	 * Both prices are text, so comparing them needs parsing by the caller.
	 */
	public String price;
	public String happy_price;
	public String specification;
	/**
	 * Explain
	 */
	public String explain;
	/**
	 * Small picture
	 */
	public String pic;

}
