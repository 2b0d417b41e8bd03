/*
 * A medicine category with an id, a name, paging values and an optional list of nested categories.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicamentType implements Serializable {
	private static final long serialVersionUID = 1L;

	/**
	 * Stays null unless something assigns it, so code that walks the nested categories must check
	 * for null.
	 */
	public ArrayList<MedicamentType> types;
	public String id;
	public String name;
	public int page;
	public int page_size;
}
