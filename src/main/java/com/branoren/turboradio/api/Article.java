/*
 * Serializable news article record with public string fields filled from JSON, picture index
 * constants, and helpers for its local cache location. Equality and hash depend on id only.
 */
package com.branoren.turboradio.api;

import com.branoren.turboradio.common.FileUtils;
import com.branoren.turboradio.common.Global;

import java.io.File;
import java.io.Serializable;

public class Article implements Serializable {

	private static final long serialVersionUID = 1L;
	public final static int SMALL_PIC = 0;
	public final static int MAIN_PIC = 1;
	public final static int CONTENT_PIC_1 = 2;
	public final static int CONTENT_PIC_2 = 3;
	public final static int CONTENT_PIC_3 = 4;
	public final static int CONTENT_PIC_4 = 5;
	public final static int CONTENT_PIC_5 = 6;
	public String id;
	public String title;
	public String author;
	public String created_at;
	public String subtitle;
	public String category_id;
	public String subcategory_id;
	public String tag;
	public String small_pic;
	public String main_pic;
	public String content;
	public String content_pic_1;
	public String content_pic_2;
	public String content_pic_3;
	public String content_pic_4;
	public String content_pic_5;

	/**
	 * Relative path for one picture, e.g. id "42" with SMALL_PIC gives "news/42/pic0"; deleteCache
	 * removes the whole "news/<id>/" folder under Global.LOCAL.
	 */
	public String getLocalPath(int index) {
		return "news/" + id + "/pic" + index;
	}

	public void deleteCache() {
		FileUtils.delete(new File(Global.LOCAL + "news/" + id + "/"));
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
		// Because of instanceof, a CollectionArticle equals an Article with the same id, which
		// CollectionApi relies on when it looks up saved items.
		if (!(obj instanceof Article))
			return false;
		Article other = (Article) obj;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

}
