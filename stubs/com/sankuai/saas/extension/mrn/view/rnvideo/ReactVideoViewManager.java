// Stand-in for the React Native video player view: the <Video> component shows a plain, empty
// frame and plays nothing.
package com.sankuai.saas.extension.mrn.view.rnvideo;

import android.widget.FrameLayout;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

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
