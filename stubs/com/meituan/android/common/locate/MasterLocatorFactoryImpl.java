// Stand-in for the locating SDK's master locator factory, on a location engine: the master locator it
// makes holds the latest fix fed to it (and tells its listeners of it) and asks the system location service for its last known fix.
package com.meituan.android.common.locate;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.meituan.android.common.locate.lifecycle.LocateLifecycleManager;
import com.meituan.android.common.locate.provider.ContextProvider;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class MasterLocatorFactoryImpl {

    /**
     * @param callFactory network access the SDK's positioning service would use (unused here)
     * @param key         the app's locating key
     * @param accessType  how the app uses location
     */
    public MasterLocator createMasterLocator(Context context, RawCall.Factory callFactory, String key, int accessType) {
        // the SDK keeps the context and follows the app's foreground and background from its first locator on
        ContextProvider.init(context);
        LocateLifecycleManager.getInstance().registerCallback();
        return new SimpleMasterLocator(context);
    }

    /**
     * @param interceptor added to the SDK's positioning requests (no such requests here)
     * @param env         which positioning backend to use
     */
    public MasterLocator createMasterLocator(Context context, RawCall.Factory callFactory, Interceptor interceptor,
                                             String key, int accessType, int env) {
        return createMasterLocator(context, callFactory, key, accessType);
    }

    private static final class SimpleMasterLocator implements MasterLocator {
        private final Context context;
        private volatile MtLocation latest;
        private final java.util.List<LocationInfo.LocationInfoListener> listeners =
                new java.util.concurrent.CopyOnWriteArrayList<LocationInfo.LocationInfoListener>();

        SimpleMasterLocator(Context context) {
            this.context = context == null ? null
                    : (context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }

        @Override
        public void setMtLocation(MtLocation location) {
            latest = location;
            if (location != null) {
                for (LocationInfo.LocationInfoListener listener : listeners) {
                    listener.onLocationGot(new LocationInfo(location));
                }
            }
        }

        @Override
        public void addListener(LocationInfo.LocationInfoListener listener, boolean deliverLast) {
            listeners.add(listener);
            MtLocation fed = latest;
            if (deliverLast && fed != null) {
                listener.onLocationGot(new LocationInfo(fed));
            }
        }

        @Override
        public MtLocation getLastKnownLocation() {
            MtLocation fed = latest;
            if (fed != null || context == null) {
                return fed;
            }
            try {
                LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                if (manager == null) {
                    return null;
                }
                Location best = null;
                for (String provider : manager.getProviders(true)) {
                    Location location = manager.getLastKnownLocation(provider);
                    if (location != null && (best == null || location.getTime() > best.getTime())) {
                        best = location;
                    }
                }
                return best == null ? null : new MtLocation(best, 0);
            } catch (SecurityException e) {
                return null;
            }
        }
    }
}
