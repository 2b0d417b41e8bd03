/*
 * A medicine subject with an id, a name and a picture, plus two strings derived from the id.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class MedicamentSubject implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public String pic;

	public String getLocalBannerPic() {
		return "medicament/subject/" + id;
	}

	/**
	 * Puts "subject" in front of the id joined to itself, so id "5" gives "subject5.5". A null id
	 * gives "subjectnull.null".
	 */
	public String getCacheName() {
		return "subject" + id + "." + id;
	}
}
