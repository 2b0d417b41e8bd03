/*
 * News article record filled from JSON. Identity rests only on id, so lookups such as collection
 * matching find an article by id alone. The picture constants select cache slots whose paths all
 * share the news/<id>/ prefix.
 */
package com.bravodex.turboradio.api;

import com.bravodex.turboradio.common.FileUtils;
import com.bravodex.turboradio.common.Global;

import java.io.File;
import java.io.Serializable;

/**
 * 新闻实体
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final int SMALL_PIC = 0;
	public static final int MAIN_PIC = 1;
	public static final int CONTENT_PIC_1 = 2;
	public static final int CONTENT_PIC_2 = 3;
	public static final int CONTENT_PIC_3 = 4;
	public static final int CONTENT_PIC_4 = 5;
	public static final int CONTENT_PIC_5 = 6;

	public String id;
	public String title;
	public String subtitle;
	public String small_pic;
	public String main_pic;
	public String content;
	public String tag;
	public String category_id;
	public String subcategory_id;
	public String created_at;
	public String content_pic_1;
	public String content_pic_2;
	public String content_pic_3;
	public String content_pic_4;
	public String content_pic_5;
	public String author;

	/**
	 * Relative path built from id and slot; for example id 42 with MAIN_PIC gives news/42/pic1.
	 */
	public String getLocalPath(int picType) {
		return "news/" + id + "/pic" + picType;
	}

	/**
	 * Removes the folder at Global.LOCAL + news/<id>/, the same prefix that getLocalPath builds
	 * on.
	 */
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
		if (!(obj instanceof Article))
			return false;
		Article other = (Article) obj;
		// Two articles that both lack an id count as equal, in the same way as in Advertisement.
		if (id == null) {
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}
}
