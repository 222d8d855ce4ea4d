package com.meituan.metrics.rn;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * A native module of MRN's main package (MRNMainPackage), registered with each page's React instance
 * under MODULE_NAME.
 */
@ReactModule(name = MetricsSpeedMeterTaskModule.MODULE_NAME)
public class MetricsSpeedMeterTaskModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MetricsSpeedMeterTaskModule";

    public MetricsSpeedMeterTaskModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
