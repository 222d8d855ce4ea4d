/*
 * Registers the map component with React Native: one native module plus fourteen view managers,
 * with the module and the six map-type managers sharing one MRNMapExtraProvider. That provider is
 * either supplied by the host or a built-in default that resolves location sources and map styles
 * by key from provider lists held on the instance. Static state shared by every instance holds the
 * debug flags, the log reporter and whether Logan logging still works. The default reporter sends
 * errors and messages to Logan and drops metrics.
 */
package com.meituan.android.mrn.component.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNHeatMapOverlayManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapArcViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapCalloutManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapCircleViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapMarkerContentManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapMarkerViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapPolygonViewManager;
import com.meituan.android.mrn.component.map.viewmanager.MRNMapPolylineViewV2Manager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTNativeMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTNativeTextureMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTTencentMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNMTTencentTextureMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNTencentMapViewManager;
import com.meituan.android.mrn.component.map.viewmanager.map.MRNTencentTextureMapViewManager;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.interfaces.LocationSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MRNMapReactPackage implements ReactPackage {

    /**
     * Static, so setDebug changes both flags for every instance at once.
     */
    public static boolean isDebug = false;
    public static boolean throwException = false;

    /**
     * Default provider used by the no-arg and list constructors. It reads this instance's provider
     * lists at call time, so lists set later through the setters still take effect. Any other
     * constructor replaces it, and the lists are then never consulted.
     */
    private MRNMapExtraProvider mrnMapExtraProvider = new MRNMapExtraProvider() {
        @Override
        public File getCacheDir() {
            // No cache directory is offered by default.
            return null;
        }

        @Override
        public LocationSource getLocationSource(String key) {
            // Without a list, no location source is available and callers get null.
            if (mLocationSourceProviders == null) {
                return null;
            }

            for (LocationSourceProvider locationSourceProvider : mLocationSourceProviders) {
                // The first non-null provider whose key matches wins. TextUtils.equals treats two
                // nulls as equal, so a null key matches a provider whose key is null.
                // createLocationSource runs again on each lookup.
                if (locationSourceProvider != null && TextUtils.equals(locationSourceProvider.getProviderKey(), key)) {
                    return locationSourceProvider.createLocationSource();
                }
            }
            return null;
        }

        @Override
        public void updateCustomMapStyle(String key, Context context, MTMap mtMap) {
            if (mMapStyleProviders == null) {
                return;
            }
            for (MapStyleProvider mapStyleProvider : mMapStyleProviders) {
                if (mapStyleProvider != null && TextUtils.equals(mapStyleProvider.getProviderKey(), key)) {
                    mapStyleProvider.updateMapStyle(context, mtMap);
                    // Only the first matching provider styles the map, even if later ones share
                    // the key.
                    break;
                }
            }
        }
    };

    private List<LocationSourceProvider> mLocationSourceProviders;

    private List<MapStyleProvider> mMapStyleProviders;

    /**
     * Cleared after the first Logan failure and never set back, so every later log call is skipped
     * for the rest of the process.
     */
    private static boolean hasLogan = true;

    /**
     * Default reporter: metrics are dropped, while errors and messages go to Logan.
     */
    private static IMRNMapLogReporterAdapter logReporterAdapter = new IMRNMapLogReporterAdapter() {
        @Override
        public void reportMetrics(String category, String module, Map<String, Number> value) {

        }

        @Override
        public void reportError(String category, String module, Throwable throwable, String message) {
            loganLog(category, module, throwable, message);
        }

        @Override
        public void log(String category, String module, String message) {
            loganLog(category, module, message);
        }
    };

    @Deprecated
    public MRNMapReactPackage() {
    }

    /**
     * Replaces the default provider, so lists passed to the deprecated setters are then ignored.
     */
    public MRNMapReactPackage(MRNMapExtraProvider2 mrnMapExtraProvider2) {
        mrnMapExtraProvider = mrnMapExtraProvider2;
    }

    @Deprecated
    public MRNMapReactPackage(MRNMapExtraProvider mrnMapExtraProvider) {
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Deprecated
    public MRNMapReactPackage(List<LocationSourceProvider> locationSourceProviders) {
        // Keeps the default provider, which looks up location sources in this list.
        this.mLocationSourceProviders = locationSourceProviders;
    }

    public static IMRNMapLogReporterAdapter getLogReporter() {
        return logReporterAdapter;
    }

    /**
     * Writes "[category][subModule]message" to Logan; for example, category map, subModule marker
     * and message x give "[map][marker]x".
     */
    public static void loganLog(String category, String subModule, String s) {
        if (hasLogan) {
            try {
                Logan.w("[" + category + "][" + subModule + "]" + s, 3);
            } catch (Throwable e) {
                // Logan is not available, stop trying to use it
                hasLogan = false;
            }
        }
    }

    public static void loganLog(String category, String subModule, Throwable e, String s) {
        if (hasLogan) {
            try {
                // Uses the same prefix format as the other overload, with the throwable's stack
                // trace appended after a newline.
                Logan.w("[" + category + "][" + subModule + "]" + s + "\n" + Log.getStackTraceString(e), 3);
            } catch (Throwable t) {
                // Logan is not available, stop trying to use it
                hasLogan = false;
            }
        }
    }

    public static void setDebug(boolean debug, boolean exception) {
        MRNMapReactPackage.isDebug = debug;
        MRNMapReactPackage.throwException = exception;
    }

    public static void setLogReporter(IMRNMapLogReporterAdapter logReporter) {
        // Null is ignored, so getLogReporter never returns null.
        if (logReporter != null) {
            MRNMapReactPackage.logReporterAdapter = logReporter;
        }
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        List<NativeModule> modules = new ArrayList<>();
        // A new list and module are built on each call; the module gets the same provider as the
        // map view managers.
        modules.add(new MRNMapModule(reactContext, mrnMapExtraProvider));
        return modules;
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        List<ViewManager> viewManagers = new ArrayList<>();

        // Only these six map-view managers receive the provider; the overlay managers below are
        // built without it.
        viewManagers.add(new MRNMTTencentMapViewManager(mrnMapExtraProvider));
        viewManagers.add(new MRNMTTencentTextureMapViewManager(mrnMapExtraProvider));
        viewManagers.add(new MRNTencentMapViewManager(mrnMapExtraProvider));
        viewManagers.add(new MRNTencentTextureMapViewManager(mrnMapExtraProvider));
        viewManagers.add(new MRNMTNativeMapViewManager(mrnMapExtraProvider));
        viewManagers.add(new MRNMTNativeTextureMapViewManager(mrnMapExtraProvider));

        viewManagers.add(new MRNMapMarkerViewManager());
        viewManagers.add(new MRNMapPolygonViewManager());
        viewManagers.add(new MRNMapCalloutManager());
        viewManagers.add(new MRNMapMarkerContentManager());

        viewManagers.add(new MRNMapCircleViewManager());
        viewManagers.add(new MRNMapPolylineViewV2Manager());
        viewManagers.add(new MRNHeatMapOverlayManager());
        viewManagers.add(new MRNMapArcViewManager());
        return viewManagers;
    }

    @Deprecated
    public void setLocationSourceProviders(List<LocationSourceProvider> locationSourceProviders) {
        // Takes effect only while the default provider is in use; the stored list is read on each
        // lookup.
        this.mLocationSourceProviders = locationSourceProviders;
    }

    @Deprecated
    public void setMapStyleProviders(List<MapStyleProvider> mapStyleProviders) {
        // Like the location list, this is consulted only by the default provider's
        // updateCustomMapStyle.
        this.mMapStyleProviders = mapStyleProviders;
    }

    /**
     * Logging hook installed through setLogReporter; category and module tag each entry.
     */
    public interface IMRNMapLogReporterAdapter {
        void reportMetrics(String category, String module, Map<String, Number> value);

        void reportError(String category, String module, Throwable throwable, String message);

        void log(String category, String module, String message);
    }
}
