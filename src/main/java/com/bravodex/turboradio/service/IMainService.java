/*
 * Declares the playback contract for a radio service: starting playback can fail with TRException,
 * status is reported as an int through a listener hook, and an advertisement can be read or
 * advanced, with each call returning an Advertisement.
 */
package com.bravodex.turboradio.service;

import com.bravodex.turboradio.api.Advertisement;
import com.bravodex.turboradio.common.TRException;

public interface IMainService {
	/**
	 * 播放
	 * @throws TRException 
	 */
	void playRadio() throws TRException;
	/**
	 * 停止播放
	 */
	void stopRadio();
	/**
	 * 设置音乐播放监听
	 * @param listener
	 */
	void setOnPlayListener(OnPlayListener listener);
	
	/**
	 * 获取播放状态
	 */
	int getStatus();
	/**
	 * 获取播放广告信息
	 */
	Advertisement getCurrentAdvertisement();
	/**
	 * 切换至下一广告
	 */
	Advertisement doGetNextAdvertisement();
}
