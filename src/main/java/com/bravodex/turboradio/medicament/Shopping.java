/*
 * A serializable cart line; all fields are strings, and the cart view parses number as an int and
 * happy_price as a double.
 */
package com.bravodex.turboradio.medicament;

import java.io.Serializable;

public class Shopping implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String pic;
	public String number;
	public String price;
	public String specification;
	public String happy_price;
}
