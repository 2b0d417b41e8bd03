/*
 * Serializable record of one advertisement, with public string fields filled from JSON and index
 * constants for its seven pictures. Identity rests on id alone, so lists and collections treat two
 * records with the same id as one item.
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

public class Advertisement implements Serializable {

	private static final long serialVersionUID = 1L;

	public final static int BANNER_PIC = 0;
	public final static int MAIN_PIC = 1;
	public final static int CONTENT_PIC_1 = 2;
	public final static int CONTENT_PIC_2 = 3;
	public final static int CONTENT_PIC_3 = 4;
	public final static int CONTENT_PIC_4 = 5;
	public final static int CONTENT_PIC_5 = 6;
	public String id;
	public String title;
	public String start_time;
	public String duration;
	public String content;
	public String banner_pic;
	public String main_pic;
	public String content_pic_1;
	public String content_pic_2;
	public String content_pic_3;
	public String content_pic_4;
	public String content_pic_5;
	public String updated_at;

	/**
	 * Builds a relative path from id and a picture index, e.g. id "7" with MAIN_PIC gives
	 * "advertisement/7/1"; a null id puts "null" in the path.
	 */
	public String getLocalPath(int index) {
		return "advertisement/" + id + "/" + index;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because the check is instanceof, a CollectionAdvertisement with the same id equals a
		// plain Advertisement, and two null ids count as equal.
		if (!(obj instanceof Advertisement))
			return false;
		Advertisement other = (Advertisement) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
