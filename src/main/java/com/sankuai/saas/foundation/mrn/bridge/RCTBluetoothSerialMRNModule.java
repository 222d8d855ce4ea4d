package com.sankuai.saas.foundation.mrn.bridge;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.module.annotations.ReactModule;

/**
 * Bluetooth serial module exposed to JS as "RCTBluetoothSerial".
 */
@ReactModule(name = RCTBluetoothSerialMRNModule.MODULE_NAME)
public class RCTBluetoothSerialMRNModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "RCTBluetoothSerial";

    public RCTBluetoothSerialMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
