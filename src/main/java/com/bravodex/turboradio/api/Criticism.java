package com.bravodex.turboradio.api;

import android.widget.LinearLayout;

import java.io.Serializable;
import java.util.List;

/**
 * One comment group per viewpager page; id is that page's index and layout the view that shows its
 * comments.
 */
public class Criticism implements Serializable {

	/**
	 * 评论分组的类型，0：同城评，1：官评 ，2：爱评
	 */
	public int type;
	/**
	 * 用来标志该组评论所在的 viewpager 的下标
	 */
	public int id;
	/**
	 * 该组评论的布局
	 */
	public transient LinearLayout layout;

	/**
	 * 该条评论组中到评论列表
	 */
	public List<Tongcheng> comments;

	/**
	 * 爱评实体
	 */
	public static class Tongcheng implements Serializable {
		public String content;// 标题
		public String overall_rating;// 评分
		public String create_date;// 时间
	}
}
