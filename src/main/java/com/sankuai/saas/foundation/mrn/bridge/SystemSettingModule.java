package com.sankuai.saas.foundation.mrn.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * System settings module exposed to JS as "systemSetting".
 */
@ReactModule(name = SystemSettingModule.MODULE_NAME)
public class SystemSettingModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "systemSetting";

    public SystemSettingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
