/*
 * One medicine subject, filled by MedicamentApi.allSubjects from the "subjects" array; for id "3"
 * the two derived strings are "medicament/subject/3" and "subject3.3".
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class MedicamentSubject implements Serializable {

	public String id;
	public String name;
	public String pic;

	private static final long serialVersionUID = 1L;

	public String getLocalBannerPic() {
		return "medicament/subject" + "" + "/" + id;
	}

	public String getCacheName() {
		return "subject" + id + "" + "." + id;
	}

}
