/*
 * A category with a numeric id and a name, plus two strings derived from that id.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class MedicamentSort implements Serializable {

	private static final long serialVersionUID = 1L;

	public int id;
	public String name;

	public String getLocalBannerPic() {
		return "medicament/subject/" + id;
	}

	/**
	 * Joins the id to itself with a dot, so an id of 7 gives "7.7".
	 */
	public String getCacheName() {
		return id + "." + id;
	}
}
