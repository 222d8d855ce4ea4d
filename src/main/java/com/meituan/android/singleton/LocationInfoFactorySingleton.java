/*
 * Hands out one shared LocationInfoFactory held by a LazySingletonProvider, built from the context
 * that ContextSingleton supplies.
 */
package com.meituan.android.singleton;

import com.sankuai.android.spawn.locate.LocationInfoFactory;

public class LocationInfoFactorySingleton {

    private static final LazySingletonProvider<LocationInfoFactory> locationInfoFactoryProvider = new LazySingletonProvider<LocationInfoFactory>() {
        @Override
        protected LocationInfoFactory createInstance() {
            // Builds the factory from ContextSingleton's context, so that context must already be
            // set when the provider creates the instance.
            return new LocationInfoFactory(ContextSingleton.getContext());
        }
    };

    public static LocationInfoFactory getLocationInfoFactory() {
        return locationInfoFactoryProvider.get();
    }

}
