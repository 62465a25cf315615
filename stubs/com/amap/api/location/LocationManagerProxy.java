// Stand-in for the AMap (Gaode) location SDK, old 1.x API: the real SDK with LocationManagerProxy
// is not served by any registry. Written from the app's call sites only (GaodeLocation).
// It works over the device's own location: Android's LocationManager gives the fix (the freshest
// last known fix of network/gps/passive at once, then each update from those providers, listened to
// on the main looper; a fix the passive provider repeats is delivered once), android.location.Geocoder
// gives the city (getLocality(); none -> null), and the result reaches the listener as an
// AMapLocation on the main thread.
// Test hook: set LocationManagerProxy.geocoder to a Geocoder of your own (e.g. one whose
// ShadowGeocoder.setFromLocation was given an Address); null means new Geocoder(context).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LocationManagerProxy {
	private static final String[] PROVIDERS = { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER };
	/** Geocoder used for the city lookup; null means new Geocoder(context). */
	public static volatile Geocoder geocoder;

	private final Context context;
	private final LocationManager lm;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<AMapLocationListener, Relay> relays = new HashMap<AMapLocationListener, Relay>();

	private LocationManagerProxy(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		this.lm = (LocationManager) this.context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/** provider is AMap's ("lbs" etc.) and is ignored: network, gps and passive are all asked. */
	public synchronized void requestLocationUpdates(String provider, long minTime, float minDistance, AMapLocationListener listener) {
		if (listener == null || lm == null) return;
		removeUpdates(listener);
		final Relay r = new Relay(listener);
		relays.put(listener, r);
		Location best = null;
		List<String> all = lm.getAllProviders();
		for (String p : PROVIDERS) {
			if (all != null && !all.contains(p)) continue;
			try {
				Location l = lm.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
			} catch (RuntimeException e) { // SecurityException without permission, or no such provider
			}
			try {
				lm.requestLocationUpdates(p, minTime, minDistance, r, Looper.getMainLooper());
			} catch (RuntimeException e) {
			}
		}
		if (best != null) r.onLocationChanged(best);
	}

	public synchronized void removeUpdates(AMapLocationListener listener) {
		Relay r = relays.remove(listener);
		if (r == null) return;
		r.active = false;
		try {
			lm.removeUpdates(r);
		} catch (RuntimeException e) {
		}
	}

	public synchronized void destory() {
		for (AMapLocationListener l : relays.keySet().toArray(new AMapLocationListener[0])) removeUpdates(l);
	}

	private static String locality(List<Address> list) {
		if (list != null) for (Address a : list) if (a != null && a.getLocality() != null && a.getLocality().length() > 0) return a.getLocality();
		return null;
	}

	/** Android listener for one AMap listener: geocodes each fix and delivers it on the main thread. */
	@SuppressWarnings("deprecation")
	private class Relay implements LocationListener {
		final AMapLocationListener target;
		volatile boolean active = true;
		private Location last; // the passive provider repeats other providers' fixes: skip those

		Relay(AMapLocationListener target) {
			this.target = target;
		}

		@Override
		public void onLocationChanged(Location location) {
			if (!active || location == null) return;
			synchronized (this) {
				if (last != null && last.getTime() == location.getTime() && last.getLatitude() == location.getLatitude()
						&& last.getLongitude() == location.getLongitude()) return;
				last = location;
			}
			final AMapLocation fix = new AMapLocation(location);
			final double lat = location.getLatitude(), lng = location.getLongitude();
			Geocoder g0 = geocoder;
			boolean present;
			try {
				present = g0 != null || Geocoder.isPresent();
			} catch (RuntimeException e) {
				present = false;
			}
			if (!present) {
				deliver(fix, null);
				return;
			}
			final Geocoder g = g0 != null ? g0 : new Geocoder(context, Locale.getDefault());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				try {
					g.getFromLocation(lat, lng, 1, new Geocoder.GeocodeListener() {
						@Override
						public void onGeocode(List<Address> addresses) {
							deliver(fix, locality(addresses));
						}

						@Override
						public void onError(String message) {
							deliver(fix, null);
						}
					});
				} catch (Exception e) {
					deliver(fix, null);
				}
				return;
			}
			new Thread("LocationManagerProxy-geocode") {
				@Override
				public void run() {
					String city = null;
					try {
						city = locality(g.getFromLocation(lat, lng, 1));
					} catch (Exception e) {
					}
					deliver(fix, city);
				}
			}.start();
		}

		void deliver(final AMapLocation fix, String city) {
			fix.setCity(city);
			main.post(new Runnable() {
				@Override
				public void run() {
					if (active) target.onLocationChanged(fix);
				}
			});
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (active) target.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (active) target.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (active) target.onProviderDisabled(provider);
		}
	}
}
