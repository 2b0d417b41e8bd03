/*
 * Receives play status changes from the service, with nStatus 0 for idle, 1 for preparing and 2
 * for playing.
 */
package com.branoren.turboradio.service;

public interface OnPlayListener {
	public void onEvent(IMainService service, int nStatus);
}
