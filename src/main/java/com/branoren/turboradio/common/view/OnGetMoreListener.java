/*
 * One-method callback interface; implementers decide what onGetMore does.
 */
package com.branoren.turboradio.common.view;

public interface OnGetMoreListener {
	public void onGetMore();
}
