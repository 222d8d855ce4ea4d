/*
 * Builds a privacy-wrapped location loader in two steps. First, withLifecycle adapts a
 * LifecycleProxy into the library's Lifecycle and creates the MtLocationLoaderWrapper. Then
 * createMtLocationLoader asks that wrapper for a Loader of MtLocation and wraps it in a
 * LocationLoaderProxy.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;
import androidx.loader.content.Loader;

import com.meituan.android.common.locate.LoadConfig;
import com.meituan.android.common.locate.LocationLoaderFactory;
import com.meituan.android.common.locate.MasterLocator;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.privacy.locate.MtLocationLoaderWrapper;
import com.meituan.android.privacy.locate.lifecycle.Lifecycle;
import com.meituan.android.privacy.locate.lifecycle.LifecycleListener;

@Keep
public class MtLocationLoaderWrapperProxy {
    private final MtLocationLoaderWrapper mMtLocationLoaderWrapper;

    public MtLocationLoaderWrapperProxy(MtLocationLoaderWrapper wrapper) {
        mMtLocationLoaderWrapper = wrapper;
    }

    public static MtLocationLoaderWrapperProxy withLifecycle(LifecycleProxy lifecycle, String bizName, MasterLocator masterLocator) {
        // A null LifecycleProxy leaves this null, so create receives no lifecycle at all.
        Lifecycle lc = null;
        if (lifecycle != null) {
            lc = new Lifecycle() {
                @Override
                public void addListener(LifecycleListener listener) {
                    // Each listener the wrapper registers is passed straight to the proxy, so the
                    // proxy controls when it is notified.
                    lifecycle.addListener(listener);
                }
            };
        }
        return new MtLocationLoaderWrapperProxy(MtLocationLoaderWrapper.create(lc, bizName, masterLocator));
    }

    public LocationLoaderProxy createMtLocationLoader(LocationLoaderFactory.LoadStrategy strategy, LoadConfig config) {
        // Always uses the application context from AppProxy, never a caller's context.
        Loader<MtLocation> loader = mMtLocationLoaderWrapper.createLocationLoader(AppProxy.getContext(), strategy, config);
        if (loader != null) {
            return new LocationLoaderProxy(loader);
        }
        // Callers must handle null when the wrapper returns no loader.
        return null;
    }
}
