/*
 * Callback contract for map navigation: move forward with a MapLoadData, or go back.
 */
package com.branoren.turboradio.common;

import com.branoren.turboradio.common.map.MapLoadData;

/**
 * 地图跳转
 *
 */
public interface MapForwardListenner {
	
	public void forword(MapLoadData loadData);
	
	public void backpress();
}
