/*
 * One-method callback interface; implementers decide what onRefresh does.
 */
package com.branoren.turboradio.common.view;

public interface OnRefreshListener {
	public void onRefresh();
}
