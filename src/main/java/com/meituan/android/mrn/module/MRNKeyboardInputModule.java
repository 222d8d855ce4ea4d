package com.meituan.android.mrn.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * A native module of MRN's main package (MRNMainPackage), registered with each page's React instance
 * under MODULE_NAME.
 */
@ReactModule(name = MRNKeyboardInputModule.MODULE_NAME)
public class MRNKeyboardInputModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNKeyboardInputModule";

    public MRNKeyboardInputModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
