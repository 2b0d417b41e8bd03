package com.bravodex.turboradio.service;

/**
 * Called from whichever thread changes playback, often a background thread.
 */
public interface OnPlayListener {
	/**
	 * @param status 播放状态: 0 未播放, 1 准备中, 2 播放中
	 */
	void onEvent(IMainService service, int status);
}
