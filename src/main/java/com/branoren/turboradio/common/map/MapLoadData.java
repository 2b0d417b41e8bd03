package com.branoren.turboradio.common.map;

import java.io.Serializable;

/**
 * 地图上的一个点: 经纬度(度数, 文本)以及名称和地址
 * A null name marks a point the user chose on the map.
 */
public abstract class MapLoadData implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public abstract String getLatitude();
	
	public abstract String getLongitude();
	
	public abstract String getLocationName();
	
	public abstract String getLocationAddress();
}
