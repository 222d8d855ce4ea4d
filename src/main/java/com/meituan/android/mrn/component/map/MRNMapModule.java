package com.meituan.android.mrn.component.map;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Native module of the MRN map component; holds the app's map extras (key, location source,
 * styles) for the map views.
 */
@ReactModule(name = MRNMapModule.MODULE_NAME)
public class MRNMapModule extends ReactContextBaseJavaModule {

    static final String MODULE_NAME = "MRNMapModule";

    private final MRNMapExtraProvider mrnMapExtraProvider;

    public MRNMapModule(ReactApplicationContext reactContext, MRNMapExtraProvider mrnMapExtraProvider) {
        super(reactContext);
        this.mrnMapExtraProvider = mrnMapExtraProvider;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public MRNMapExtraProvider getMapExtraProvider() {
        return mrnMapExtraProvider;
    }
}
