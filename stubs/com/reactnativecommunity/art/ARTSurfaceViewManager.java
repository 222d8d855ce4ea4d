// Stand-in for the react-native ART package's drawing surface view manager (JS name "ARTSurfaceView"); nothing is drawn on it here.
package com.reactnativecommunity.art;

import android.view.TextureView;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class ARTSurfaceViewManager extends SimpleViewManager<TextureView> {

    @Override
    public String getName() {
        return "ARTSurfaceView";
    }

    @Override
    protected TextureView createViewInstance(ThemedReactContext reactContext) {
        return new TextureView(reactContext);
    }
}
