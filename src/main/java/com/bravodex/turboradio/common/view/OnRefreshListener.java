package com.bravodex.turboradio.common.view;

/**
 * 自定义列表刷新事件接口。
 */
public interface OnRefreshListener {

	/**
	 * 刷新时操作。
	 */
	public void onRefresh();
}
