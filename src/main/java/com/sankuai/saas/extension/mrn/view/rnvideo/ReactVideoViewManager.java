package com.sankuai.saas.extension.mrn.view.rnvideo;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The view manager of the MRN extension package's {@code <Video>} component (RCTVideo): its view
 * is a frame the player draws into.
 */
public class ReactVideoViewManager extends SimpleViewManager<FrameLayout> {

    @Override
    public String getName() {
        return "RCTVideo";
    }

    @Override
    protected FrameLayout createViewInstance(ThemedReactContext reactContext) {
        return new FrameLayout(reactContext);
    }
}
