/*
 * Gets the device location from the system LocationManager and hands it to a LocationResult
 * callback the caller supplies. getLocation stores the callback, passes on at once the most recent
 * last known fix among the enabled providers, and registers one shared listener with each of those
 * providers. Later fixes then reach the same callback on the main thread until removeGPS
 * unregisters the listener.
 */
package com.jalrorex.sdkadvanced;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Finds where the device is for the receipt: the newest last known location at once, then
 * updates from every enabled provider until removeGPS. Without the permission or a provider it
 * reports nothing.
 */
class MyLocation {

	private LocationManager mLocationManager = null;
	private LocationResult mLocationResult = null;

	/**
	 * A single listener instance serves every provider, so one removeUpdates call in removeGPS
	 * stops them all.
	 */
	private final LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			mLocationResult.gotLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	void getLocation(Context context, LocationResult result) {
		mLocationResult = result;
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null)
			return;
		try {
			Location newest = null;
			// getProviders(true) lists only the enabled providers. A zero minimum time and a zero
			// minimum distance ask each one for every change it sees.
			for (String provider : mLocationManager.getProviders(true)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				// The newest fix is chosen by getTime, so a fix with the time 2000 wins over one
				// with the time 1000, whichever provider comes first.
				if (last != null && (newest == null || last.getTime() > newest.getTime()))
					newest = last;
				mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationListener, Looper.getMainLooper());
			}
			if (newest != null)
				result.gotLocation(newest);
		} catch (SecurityException e) {
			APIBLogs.i("MyLocation", "no location permission: " + e.getMessage());
		}
	}

	void removeGPS() {
		if (mLocationManager != null)
			mLocationManager.removeUpdates(mLocationListener);
	}

	abstract static class LocationResult {
		public abstract void gotLocation(Location location);
	}
}
