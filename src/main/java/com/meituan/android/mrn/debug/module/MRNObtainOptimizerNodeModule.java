package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * A native module of MRN's debug package (MRNDebugPackage), registered with the debug page's React
 * instance under MODULE_NAME.
 */
@ReactModule(name = MRNObtainOptimizerNodeModule.MODULE_NAME)
public class MRNObtainOptimizerNodeModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNObtainOptimizerNodeModule";

    public MRNObtainOptimizerNodeModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
