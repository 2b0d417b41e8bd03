/*
 * Contract for the playback service: current and next advertisement, starting and stopping the
 * radio stream, play status and a play listener.
 */
package com.branoren.turboradio.service;

import com.branoren.turboradio.api.Advertisement;
import com.branoren.turboradio.common.TRException;

public interface IMainService {
	//当前广告
	Advertisement getCurrentAdvertisement();

	//下一个广告
    Advertisement doGetNextAdvertisement();
    
    //启动电台流
    void playRadio() throws TRException;
    
    //停止电台流
    void stopRadio();
    
    //当前播放状态
    int getStatus();
    
    //注册状态监听
    void setOnPlayListener(OnPlayListener listener);
}
