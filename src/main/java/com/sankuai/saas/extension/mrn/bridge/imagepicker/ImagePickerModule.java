package com.sankuai.saas.extension.mrn.bridge.imagepicker;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

/**
 * The image-picker module of the MRN extension package, under the JS name pages look it up by.
 */
public class ImagePickerModule extends ReactContextBaseJavaModule {

    public ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ImagePickerManager";
    }
}
