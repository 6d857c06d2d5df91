/*
 * Stand-in for the AMap location SDK: a location fix.
 */
package com.amap.api.location;

import android.location.Location;

/**
 * Carries only Android's Location fields, without AMap's address details such as province or city.
 */
public class AMapLocation extends Location {
	public AMapLocation(Location location) {
		super(location);
	}
}
