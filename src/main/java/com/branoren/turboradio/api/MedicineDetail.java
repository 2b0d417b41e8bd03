/*
 * The full details of one medicine, filled by MedicamentApi.medicienDetail, plus the key used to
 * ask for it by id.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class MedicineDetail implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the same text, "medicine_id", as MedicineComment.KEY_MEDICINE_ID.
	 */
	public static final String QUERY_MEDICINET_ID = "medicine_id";

	public String id;
	public String name;
	public String price;
	public String happy_price;
	public String pic;
	public String specification;
	public String explain;

}
