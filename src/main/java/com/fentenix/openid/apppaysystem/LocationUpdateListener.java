/*
 * Handles only the first location fix it gets. It removes itself from the location manager and
 * disables the test provider that has the same name as that fix's provider. The provider and
 * status callbacks only log.
 */
package com.fentenix.openid.apppaysystem;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

/**
 * 经纬度修改的监听器
 */
final class LocationUpdateListener implements LocationListener {

	/**
	 * Used only to look up the location system service.
	 */
	private DeviceInfo deviceInfo;

	LocationUpdateListener(DeviceInfo deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public final void onLocationChanged(Location location) {
		LocationManager locationManager = (LocationManager) deviceInfo.getSystemService(Context.LOCATION_SERVICE);
		// Removing itself here means each registration handles at most one update.
		locationManager.removeUpdates(this);
		locationManager.setTestProviderEnabled(location.getProvider(), false);
	}

	public final void onProviderDisabled(String provider) {
		Log.i("onProviderDisabled", "come in");
	}

	public final void onProviderEnabled(String provider) {
		Log.i("onProviderEnabled", "come in");
	}

	public final void onStatusChanged(String provider, int status, Bundle extras) {
		Log.i("onStatusChanged", "come in");
	}
}
