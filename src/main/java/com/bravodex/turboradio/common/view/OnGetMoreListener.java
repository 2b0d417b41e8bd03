package com.bravodex.turboradio.common.view;

/**
 * 监听加载更多的接口。
 */
public interface OnGetMoreListener {
	
	/**
	 * 加载更多时操作。
	 */
	public void onGetMore();
}
