/*
 * Serializable group of comments with an id and type; the layout view is transient, so it is
 * dropped when the object is serialized.
 */
package com.branoren.turboradio.api;

import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

public class Criticism implements Serializable {

	public static class Tongcheng implements Serializable {
		public String content;
		public String create_date;
		public String overall_rating;

	}

	public int id;
	public int type;
	public List<Tongcheng> comments;
	public transient LinearLayout layout;
}
