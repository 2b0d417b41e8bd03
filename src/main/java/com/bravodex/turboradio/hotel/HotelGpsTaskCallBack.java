/*
 * Callback for HotelGpsTask results: GpsData on success, or a timeout notice.
 */
package com.bravodex.turboradio.hotel;

public interface HotelGpsTaskCallBack {
	/**
	 * 成功获得地址信息
	 */
	void gpsConnected(HotelGpsTask.GpsData data);

	/**
	 * 超时相应函数
	 */
	void gpsConnectedTimeOut();
}
