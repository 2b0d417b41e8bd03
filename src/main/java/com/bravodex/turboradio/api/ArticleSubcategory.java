/*
 * Serializable subcategory record. getLocalBannerPic gives a relative path such as
 * news/subcategory/5, and getCacheName joins the category id and subcategory id, giving for
 * example 2.5.
 */
package com.bravodex.turboradio.api;

import java.io.Serializable;

public class ArticleSubcategory implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String category_id;
	public String name;
	public String description;
	public String banner_pic;
	public String unread_count;

	public String getLocalBannerPic() {
		return "news/subcategory/" + id;
	}

	public String getCacheName() {
		return category_id + "." + id;
	}
}
