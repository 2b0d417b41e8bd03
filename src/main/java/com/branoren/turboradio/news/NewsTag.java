/*
 * Plain data holder with no behaviour of its own.
 */
package com.branoren.turboradio.news;

class NewsTag {
	/**是否是热点图标**/
	public int isHot;
	/**新闻编号**/
	public String id;
}
