/*
 * Checks that a LocationCache built on the app's shared MasterLocator starts empty. After the
 * locator is given two fixes in turn, the cache must return the second one itself.
 */
package com.sankuai.android.spawn.locate;

import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.singleton.MasterLocatorSingleton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class LocationCacheTest {

    @Test
    public void theCacheHoldsTheLatestFixTheAppsLocatorGets() {
        MasterLocator locator = MasterLocatorSingleton.getMasterLocator();
        LocationCache cache = new LocationCache(locator);
        assertNull(cache.getLocation());

        MtLocation first = new MtLocation("gps");
        MtLocation second = new MtLocation("network");
        // Two fixes in a row. assertSame below then requires the very last object, not the first
        // one or a copy.
        locator.setMtLocation(first);
        locator.setMtLocation(second);

        assertSame(second, cache.getLocation());
    }
}
