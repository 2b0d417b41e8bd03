package com.branoren.turboradio.common;

public class GPSUtil {

	/**
	 * WGS-84 equatorial radius in metres.
	 */
	private static final double EARTH_RADIUS = 6378137.0;

	/**
	 * Great-circle (haversine) distance in metres between two points given in degrees.
	 */
	public static double calcDistance(double lat1, double lng1, double lat2,
			double lng2) {
		double radLat1 = Math.toRadians(lat1);
		double radLat2 = Math.toRadians(lat2);
		double a = Math.sin((radLat2 - radLat1) / 2);
		double b = Math.sin(Math.toRadians(lng2 - lng1) / 2);
		double h = a * a + Math.cos(radLat1) * Math.cos(radLat2) * b * b;
		return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
	}
}
