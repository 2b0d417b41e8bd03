package com.branoren.turboradio.hotel;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

/**
 * Waits up to timeout ms for a fix of the GPS provider, then calls back on the UI thread:
 * gpsConnected with the fix, or gpsConnectedTimeOut.
 */
public class HotelGpsTask extends AsyncTask<Void, Void, HotelGpsTask.GpsData>
		implements LocationListener {

	public static class GpsData {
		private double latitude;
		private double longitude;

		public GpsData(double latitude, double longitude) {
			this.latitude = latitude;
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public double getLongitude() {
			return longitude;
		}
	}

	protected Activity ctx;
	protected HotelGpsTaskCallBack callBack;
	protected long timeout;
	protected LocationManager mgr;
	/**
	 * Set by the listener on the UI thread and read by the waiting worker.
	 */
	protected volatile Location location;

	public HotelGpsTask(Activity ctx, HotelGpsTaskCallBack callBack, long timeout) {
		this.ctx = ctx;
		this.callBack = callBack;
		this.timeout = timeout;
	}

	@Override
	protected void onPreExecute() {
		mgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
		try {
			// Updates arrive on this (UI) thread's looper.
			mgr.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, this);
		} catch (Exception e) {
			// No GPS provider or no permission: time out at once.
			Log.w("HotelGpsTask", "GPS not available", e);
			timeout = 0;
		}
	}

	@Override
	protected GpsData doInBackground(Void... params) {
		// 每100毫秒检查一次是否已定位
		for (long waited = 0; location == null && waited < timeout
				&& !isCancelled(); waited += 100) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
		Location l = location;
		return l == null ? null : new GpsData(l.getLatitude(), l.getLongitude());
	}

	@Override
	protected void onPostExecute(GpsData data) {
		mgr.removeUpdates(this);
		if (data == null) {
			callBack.gpsConnectedTimeOut();
		} else {
			callBack.gpsConnected(data);
		}
	}

	@Override
	protected void onCancelled() {
		mgr.removeUpdates(this);
	}

	public void onLocationChanged(Location location) {
		this.location = location;
	}

	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	public void onProviderEnabled(String provider) {
	}

	public void onProviderDisabled(String provider) {
	}
}
