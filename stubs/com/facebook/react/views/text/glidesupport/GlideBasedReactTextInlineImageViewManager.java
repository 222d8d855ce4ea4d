// Stand-in for the React Native fork's inline image in text (JS name "RCTTextInlineImage"), loaded through Glide; this host draws no text images.
package com.facebook.react.views.text.glidesupport;

import android.view.View;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class GlideBasedReactTextInlineImageViewManager extends SimpleViewManager<View> {

    public GlideBasedReactTextInlineImageViewManager(ReactApplicationContext reactContext) {
    }

    @Override
    public String getName() {
        return "RCTTextInlineImage";
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
