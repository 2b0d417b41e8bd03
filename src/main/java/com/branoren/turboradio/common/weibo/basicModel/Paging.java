/*
 * Collects Weibo paging values: page is fixed by the constructor, while the others start at -1 and
 * change only through their setters.
 */
package com.branoren.turboradio.common.weibo.basicModel;

/**
 * 微博分页参数; -1 means unset, and an unset value is not sent.
 */
public class Paging {
	private int page = -1;
	private int count = -1;
	private long sinceId = -1;
	private long maxId = -1;

	/**
	 * Any int is stored as given, -1 included.
	 */
	public Paging(int page) {
		this.page = page;
	}

	public int getPage() {
		return page;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public long getSinceId() {
		return sinceId;
	}

	public void setSinceId(long sinceId) {
		this.sinceId = sinceId;
	}

	public long getMaxId() {
		return maxId;
	}

	public void setMaxId(long maxId) {
		this.maxId = maxId;
	}
}
