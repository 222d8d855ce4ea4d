// Stand-in for the react-native ART package's shape, group and text view managers (the vector drawing of their shadow nodes is the host's; these views draw nothing here).
package com.reactnativecommunity.art;

import android.view.View;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class ARTRenderableViewManager extends SimpleViewManager<View> {

    private final String className;

    ARTRenderableViewManager(String className) {
        this.className = className;
    }

    public static ARTRenderableViewManager createARTGroupViewManager() {
        return new ARTRenderableViewManager("ARTGroup");
    }

    public static ARTRenderableViewManager createARTShapeViewManager() {
        return new ARTRenderableViewManager("ARTShape");
    }

    public static ARTRenderableViewManager createARTTextViewManager() {
        return new ARTRenderableViewManager("ARTText");
    }

    @Override
    public String getName() {
        return className;
    }

    @Override
    protected View createViewInstance(ThemedReactContext reactContext) {
        return new View(reactContext);
    }
}
