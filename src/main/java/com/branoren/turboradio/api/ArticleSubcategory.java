/*
 * Serializable subcategory record mapped from the articles API, with a relative banner image path
 * built from id and a cache key joining category_id and id with a dot, e.g. "3.12".
 */
package com.branoren.turboradio.api;

import java.io.Serializable;

/**
 * 文章分类
 * 
 */
public class ArticleSubcategory implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String name;
	public String category_id;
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
