/*
 * Holds a medicine sort's id and name and derives two strings from the id.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class MedicamentSort implements Serializable {

	public int id;
	public String name;
	

	private static final long serialVersionUID = 1L;
	
	
	public String getLocalBannerPic() {
		return "medicament/subject" + "" + "/" + id;
	}

	/**
	 * For id 7 this returns "7.7".
	 */
	public String getCacheName() {
		return id + "" + "." + id;
	}
	
	

}
