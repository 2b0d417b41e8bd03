package com.branoren.turboradio.hotel;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the platform's last known positions: APN from the network provider, WiFi from the
 * network provider and else the GPS provider. No lookup service is asked, so a GPS fix is used
 * as it is.
 */
public class HotelAddressTask implements HotelIAddressTask {
	protected Activity ctx;
	/**
	 * 0 APN, 1 WiFi, 2 GPS.
	 */
	protected int postType;

	public HotelAddressTask(Activity ctx, int postType) {
		this.ctx = ctx;
		this.postType = postType;
	}

	public MLocation doApnPost() throws Exception {
		return toMLocation(getLastLocation(LocationManager.NETWORK_PROVIDER));
	}

	public MLocation doWifiPost() throws Exception {
		Location location = getLastLocation(LocationManager.NETWORK_PROVIDER);
		if (location == null) {
			location = getLastLocation(LocationManager.GPS_PROVIDER);
		}
		return toMLocation(location);
	}

	public MLocation doGpsPost(double latitude, double longitude) throws Exception {
		return new MLocation(latitude, longitude);
	}

	protected Location getLastLocation(String provider) {
		LocationManager mgr = (LocationManager) ctx
				.getSystemService(Context.LOCATION_SERVICE);
		return mgr.getLastKnownLocation(provider);
	}

	protected MLocation toMLocation(Location location) {
		return location == null ? null : new MLocation(location.getLatitude(),
				location.getLongitude());
	}
}
