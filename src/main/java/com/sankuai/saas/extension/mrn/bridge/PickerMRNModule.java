package com.sankuai.saas.extension.mrn.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

@ReactModule(name = PickerMRNModule.MODULE_NAME)
public class PickerMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "picker";

    public PickerMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
