/*
 * Registers a proxy IMapStorageEventListener under the name map_tile and sends storage-cleaner
 * events to a MapStorageManager through its CIPSBusinessCleaner type. The proxy logs each call as
 * its method name followed by its argument list. Only the events named map_tile should arrive, in
 * order and with their arguments. Those named "other" or the empty string should reach no
 * listener.
 */
package com.sankuai.meituan.mapsdk.maps.business;

import android.app.Application;

import com.meituan.android.cipstorage.CIPSBusinessCleaner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * The storage cleaner's events reach the listener registered under the business's name, and no
 * other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapStorageManagerTest {

    @Test
    public void forwardsEventsToTheNamedListener() {
        final List<String> calls = new ArrayList<>();
        // Logs each call as, for example, "onConfigExceed[map_tile, null, 100, 20]". Returning
        // null is fine because the listener's methods are called for effect.
        InvocationHandler h = (proxy, m, args) -> {
            calls.add(m.getName() + Arrays.asList(args));
            return null;
        };
        // The listener is held by name, and only events carrying this name should reach it.
        MapStorageManager.addListener("map_tile", (IMapStorageEventListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class[]{IMapStorageEventListener.class}, h));
        // The manager is used through its cleaner interface, as the storage library would call it.
        CIPSBusinessCleaner cleaner = new MapStorageManager();

        cleaner.onConfigExceed("map_tile", null, 100L, 20L);
        cleaner.onClearDataOver("map_tile", null);
        // No listener is registered under "other", so this event and the next, with an empty name,
        // must produce no calls.
        cleaner.onStorageExceed("other", null, 5L);
        cleaner.onClearCacheStart("", null);

        // The order and the values are both checked; the long arguments print as 100 and 20.
        assertEquals(Arrays.asList("onConfigExceed[map_tile, null, 100, 20]", "onClearDataOver[map_tile, null]"), calls);
    }
}
