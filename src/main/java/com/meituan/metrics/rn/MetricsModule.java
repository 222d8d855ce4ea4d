package com.meituan.metrics.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * A native module of MRN's main package (MRNMainPackage), registered with each page's React instance
 * under MODULE_NAME.
 */
@ReactModule(name = MetricsModule.MODULE_NAME)
public class MetricsModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MetricsModule";

    public MetricsModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
