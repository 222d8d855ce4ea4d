/*
 * Shares one CityController built from ContextSingleton's context, so setContext must run before
 * the first getCityController or the controller receives null.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.city.CityController;

public class CityControllerSingleton {
    private static final LazySingletonProvider<CityController> cityControllerProvider = new LazySingletonProvider<CityController>() {
        @Override
        protected CityController createInstance() {
            return new CityController(ContextSingleton.getContext());
        }
    };

    public static CityController getCityController() {
        return cityControllerProvider.get();
    }
}
