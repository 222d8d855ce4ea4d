/*
 * Loads the native library "mtmap" through LibraryLoaderProvider, confirms it with
 * NativeMap.isSoLoaded, initializes the map SDK, and reports load time and status through
 * MapReport. load is static synchronized, so concurrent callers run one at a time, and the loaded
 * flag makes every call after a success do nothing. A failed attempt or a link error leaves loaded
 * false, so a later call tries again.
 */
package com.sankuai.meituan.mapsdk.api.module.loader;

import android.os.SystemClock;

import com.meituan.mtmap.rendersdk.InnerInitializer;
import com.meituan.mtmap.rendersdk.NativeMap;
import com.sankuai.meituan.mapsdk.api.MapInitializer;
import com.sankuai.meituan.mapsdk.mapcore.loader.LibraryLoaderProvider;
import com.sankuai.meituan.mapsdk.mapcore.report.MapReport;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Initialize and Load so.
 */
public abstract class LibraryLoader
{
    private static final String             LIBRARY_NAME = "mtmap";

    public static boolean                   loaded       = false;

    private static volatile LibraryLoaderProvider provider     = new LibraryLoaderProvider();

    /**
     * load mtmap .so and initialize the map SDK
     */
    public static synchronized void load()
    {
        // Taken before the loaded check so the reported time covers both library loading and SDK
        // initialization.
        long loadingStartTime = SystemClock.elapsedRealtime();
        try
        {
            if (!loaded)
            {
                // Short-circuits: if the provider fails, NativeMap.isSoLoaded is not called.
                loaded = provider.loadLibrary(LIBRARY_NAME) && NativeMap.isSoLoaded();
                InnerInitializer.setSoLoaded(loaded);

                if (loaded)
                {
                    //Init MapSDK
                    MapInitializer.realInitMapSDK();

                    // Elapsed milliseconds; a start at 1000 ms and an end at 1350 ms reports 350.
                    long loadingTime = SystemClock.elapsedRealtime() - loadingStartTime;

                    Map<String, String> dimension = new HashMap<>();
                    Map<String, Float> values = new HashMap<>();

                    dimension.put("status", "1");

                    values.put("MTMapEngineLoadTime", (float) loadingTime);
                    values.put("MTMapEngineLoadStatus", 1.f);

                    MapReport.report(dimension, values);
                }
                else
                {
                    LogUtil.f(" so load failed!!");
                    // The failure report is sent only while provider.failureReported is false.
                    if (!provider.failureReported)
                    {
                        Map<String, String> dimension2 = new HashMap<>();
                        Map<String, Float> values2 = new HashMap<>();

                        dimension2.put("status", "0");

                        values2.put("MTMapEngineLoadStatus", 0.f);

                        MapReport.report(dimension2, values2);
                    }
                }
            }
        } catch (UnsatisfiedLinkError e)
        {
            // This path reports status 0 without checking failureReported.
            loaded = false;
            LogUtil.f("Failed to load native shared library." + e.getLocalizedMessage());

            Map<String, String> dimension2 = new HashMap<>();
            Map<String, Float> values2 = new HashMap<>();

            dimension2.put("status", "0");

            values2.put("MTMapEngineLoadStatus", 0.f);

            MapReport.report(dimension2, values2);
        }
    }

}
