// Stand-in for the AMap (Gaode) location SDK, old 1.x API: the real SDK with LocationManagerProxy
// is not served by any registry. Written from the app's call sites only (GaodeLocation).
package com.amap.api.location;

import android.location.LocationListener;

/** An Android LocationListener that also receives the AMap fix (with its city). */
public interface AMapLocationListener extends LocationListener {
	void onLocationChanged(AMapLocation location);
}
