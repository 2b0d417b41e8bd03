/*
 * Callback pair: forword receives a MapLoadData, and backpress takes no arguments.
 */
package com.bravodex.turboradio.common;

import com.bravodex.turboradio.common.map.MapLoadData;

/**
 * 
 * @ClassName: MapForwardListenner 
 * @Description: VGMAP进入信息界面接口
 * 
 */
public interface MapForwardListenner {

	public void forword(MapLoadData loadData);
	public void backpress();
	
}
