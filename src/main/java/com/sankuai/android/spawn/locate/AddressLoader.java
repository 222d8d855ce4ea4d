/*
 * Looks up the address for one Location through the configured GeoCoder. On start it delivers its
 * own last result if it has one, otherwise a result shared by all instances for an almost
 * identical location, otherwise it runs a fresh lookup. Every delivered result is kept on the
 * instance and offered to the shared one-entry cache.
 */
package com.sankuai.android.spawn.locate;

import android.content.Context;
import android.location.Location;

import androidx.loader.content.ConcurrentTaskLoader;

import com.meituan.android.common.locate.AddressResult;
import com.meituan.android.common.locate.GeoCoder;
import com.sankuai.android.spawn.SpawnBaseConfig;

import java.io.IOException;

public class AddressLoader extends ConcurrentTaskLoader<AddressResult> {
	private final GeoCoder geoCoder;
	private AddressResult result;
	private final Location location;
	/**
	 * Static, so one cached location and result serve every AddressLoader in the process.
	 */
	private static final CachedAddress addressCache = new CachedAddress();

	public AddressLoader(Context ctx, Location location) {
		super(ctx);
		this.geoCoder = SpawnBaseConfig.getGeoCoder();
		this.location = location;
	}

	@Override
	protected void onStartLoading() {
		if (result != null) {
			deliverResult(result);
		} else if (addressCache.getCachedResult(location) != null) {
			deliverResult(addressCache.getCachedResult(location));
		} else {
			forceLoad();
		}
	}

	@Override
	public void deliverResult(AddressResult result) {
		if (isReset()) {
			return;
		}
		this.result = result;
		addressCache.store(location, result);
		super.deliverResult(result);
	}

	@Override
	public AddressResult m() {
		try {
			// An IOException from the geocoder becomes a null result, which deliverResult still
			// passes on but the cache refuses to store.
			return geoCoder.getAddress(location);
		} catch (IOException ignored) {
			return null;
		}
	}

	private static class CachedAddress {
		/**
		 * Location.distanceTo measures in meters, so a lookup 0.3 m from the cached point reuses
		 * its result while one 0.6 m away does not.
		 */
		private static final float distanceThreshold = 0.5F;
		private Location location;
		private AddressResult result;

		public AddressResult getCachedResult(Location location) {
			if (this.location != null && location != null && this.location.distanceTo(location) < distanceThreshold) {
				return result;
			}
			return null;
		}

		public void store(Location location, AddressResult result) {
			// Only a non-null result with error code 0 replaces the entry; a failed or null result
			// leaves the earlier entry in place.
			if (location != null && result != null && result.getErrorCode() == 0) {
				this.location = location;
				this.result = result;
			}
		}
	}
}
