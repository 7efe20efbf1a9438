/*
 * Gets the device position once and then its address, reporting both through GotLocCallBack.
 * getLocation picks a position, and gotLocation reports the coordinates at once, then starts a
 * thread for the Geocoder lookup and posts the address back through a main-thread Handler. Each
 * call stands alone and no listener is kept afterwards, so there is nothing to stop or release.
 */
package com.zallevan.offcieautomation.baidumap;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

/**
 * 定位: stands in for the vendor (Baidu) location SDK this package is named after, which cannot be
 * had. It asks the device through android.location: the newest last known position, or else one
 * fresh update, and then the Geocoder for its address. Without the location permission, or with
 * no provider on, nothing is reported.
 */
public class LocManage {

	/**
	 * onGotLoc always comes first. onGotLocalAddress may never come when the lookup finds nothing
	 * or fails.
	 */
	public interface GotLocCallBack {
		void onGotLoc(double lat, double lng);

		void onGotLocalAddress(double lat, double lng, String address);
	}

	private LocationManager mLocationManager;
	private Geocoder mGeocoder;
	/**
	 * Bound to the main looper, so the address reaches the caller on the UI thread even though it
	 * is looked up on a worker thread.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public LocManage(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mGeocoder = new Geocoder(context);
	}

	/**
	 * Reports the position, then (from a background lookup, on the main thread) its address.
	 */
	public void getLocation(final GotLocCallBack callBack) {
		try {
			Location location = null;
			// Only enabled providers are asked, and the newest fix by time wins. For example, a
			// network fix from a minute ago beats a GPS fix from an hour ago, however precise the
			// GPS fix is.
			for (String provider : mLocationManager.getProviders(true)) {
				Location last = mLocationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
			if (location != null) {
				gotLocation(location, callBack);
				return;
			}
			// Low power first: the network position, else GPS.
			Criteria criteria = new Criteria();
			criteria.setPowerRequirement(Criteria.POWER_LOW);
			String provider = mLocationManager.getBestProvider(criteria, true);
			// No enabled provider matches the criteria, so the call ends silently and the callback
			// never runs.
			if (provider == null) {
				return;
			}
			// The fix arrives on the main looper, so here onGotLoc runs on the UI thread. On the
			// last-known path it runs on whatever thread called getLocation.
			mLocationManager.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					gotLocation(location, callBack);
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
			}, Looper.getMainLooper());
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	private void gotLocation(Location location, final GotLocCallBack callBack) {
		final double lat = location.getLatitude();
		final double lng = location.getLongitude();
		callBack.onGotLoc(lat, lng);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The lookup blocks, which is why it runs on its own thread. Only one result
					// is asked for.
					List<Address> addresses = mGeocoder.getFromLocation(lat, lng, 1);
					if (addresses == null || addresses.isEmpty()) {
						return;
					}
					// Only the first address line is passed on.
					final String address = addresses.get(0).getAddressLine(0);
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onGotLocalAddress(lat, lng, address);
						}
					});
				} catch (Exception e) {
					// Any lookup failure, such as no network or no geocoder service, ends the
					// thread without a callback.
					e.printStackTrace();
				}
			}
		}).start();
	}
}
