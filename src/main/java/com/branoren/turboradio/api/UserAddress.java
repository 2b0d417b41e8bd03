/*
 * Serializable address record. The location text fields start as empty strings rather than null,
 * and is_default is a string, with DEFUALT and NOT_DEFUALT giving its "true" and "false"
 * spellings.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class UserAddress  implements Serializable{
	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String zip;
	public String phone;
	public String mobile;
	public String state="";
	public String city="";
	public String district="";
	public String address="";
	public String is_default;
	
	public static final String DEFUALT="true";
	public static final String NOT_DEFUALT="false";
}
