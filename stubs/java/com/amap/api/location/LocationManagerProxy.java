/*
 * Stand-in for the AMap location SDK, over Android's LocationManager: a request answers with the
 * newest last known fix of any provider, on the main thread; with no fix there is no callback, as
 * on a device that has none.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

public class LocationManagerProxy {
	private final LocationManager manager;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * Answers at most once, with a stored fix, and ignores provider, minTime and minDistance;
	 * AMap's SDK instead keeps sending new fixes until removeUpdates.
	 */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			final AMapLocationListener listener) {
		Location best = null;
		for (String p : manager.getAllProviders()) {
			try {
				Location l = manager.getLastKnownLocation(p);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			} catch (SecurityException e) {
				// 没有定位权限的提供者跳过
			}
		}
		if (best != null) {
			final AMapLocation fix = new AMapLocation(best);
			handler.postAtTime(new Runnable() {
				@Override
				public void run() {
					listener.onLocationChanged(fix);
				}
			}, listener, SystemClock.uptimeMillis());
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		handler.removeCallbacksAndMessages(listener);
	}

	public void destory() {
		handler.removeCallbacksAndMessages(null);
	}
}
