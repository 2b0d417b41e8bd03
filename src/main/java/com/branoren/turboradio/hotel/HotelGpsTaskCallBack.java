/*
 * Implementers receive HotelGpsTask.GpsData on connection, or gpsConnectedTimeOut on timeout.
 */
package com.branoren.turboradio.hotel;

/**
 * GPS连接回调
 *
 */
public interface HotelGpsTaskCallBack {
	public void gpsConnected(HotelGpsTask.GpsData data);
	public void gpsConnectedTimeOut();
}
