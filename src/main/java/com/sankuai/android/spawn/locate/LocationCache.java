/*
 * Registers itself with the given MasterLocator when constructed and keeps the location from the
 * latest callback; getLocation returns null until the first callback arrives.
 */
package com.sankuai.android.spawn.locate;

import android.location.Location;

import com.meituan.android.common.locate.LocationInfo;
import com.meituan.android.common.locate.MasterLocator;

public class LocationCache implements LocationInfo.LocationInfoListener {
	private Location location;

	public LocationCache(MasterLocator locator) {
		locator.addListener(this, true);
	}

	public Location getLocation() {
		return location;
	}

	@Override
	public boolean onLocationGot(LocationInfo locationInfo) {
		this.location = locationInfo.location;
		return true;
	}
}
