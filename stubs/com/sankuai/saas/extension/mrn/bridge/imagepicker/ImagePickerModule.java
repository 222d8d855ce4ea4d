// Stand-in for the image-picker React Native module (camera and gallery picking for JS):
// registers under its JS name and offers no methods.
package com.sankuai.saas.extension.mrn.bridge.imagepicker;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

public class ImagePickerModule extends ReactContextBaseJavaModule {

    public ImagePickerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "ImagePickerManager";
    }
}
