package com.branoren.turboradio.hotel;

/**
 * Position lookups of the nearby hotel search: from the cell network (APN), from WiFi, or a GPS
 * fix resolved to the coordinates used for the search. Each blocks and returns null when no
 * position is found.
 */
public interface HotelIAddressTask {

	public static class MLocation {
		public double Latitude;
		public double Longitude;

		public MLocation(double latitude, double longitude) {
			this.Latitude = latitude;
			this.Longitude = longitude;
		}

		@Override
		public String toString() {
			return Latitude + "," + Longitude;
		}
	}

	public MLocation doApnPost() throws Exception;

	public MLocation doWifiPost() throws Exception;

	public MLocation doGpsPost(double latitude, double longitude) throws Exception;
}
