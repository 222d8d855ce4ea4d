// Stand-in for the React Native fork's image view manager (JS name "RCTImageView"), made with the image pipeline settings the app gives it; this host has no image pipeline.
package com.facebook.react.views.image;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class RCTImageManager extends SimpleViewManager<RCTRoundImageView> {

    public RCTImageManager(ReactApplicationContext reactContext, Object callerContext, Object imagePipelineConfig,
                           Object controllerListener, Object draweeControllerBuilder, Object imageRequestListener) {
    }

    @Override
    public String getName() {
        return "RCTImageView";
    }

    @Override
    public RCTRoundImageView createViewInstance(ThemedReactContext reactContext) {
        return new RCTRoundImageView(reactContext);
    }
}
