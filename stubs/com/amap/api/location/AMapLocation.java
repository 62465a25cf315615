// Stand-in for the AMap (Gaode) location SDK, old 1.x API: the real SDK with LocationManagerProxy
// is not served by any registry. Written from the app's call sites only (GaodeLocation).
package com.amap.api.location;

import android.location.Location;

/** An Android fix plus the city Android's Geocoder found for it (null when none was found). */
public class AMapLocation extends Location {
	private String city;

	public AMapLocation(Location l) {
		super(l);
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}
}
