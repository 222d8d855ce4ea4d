/*
 * Registers the pull-refresh header view with React Native as MRNPullRefreshHeaderLoadingView. It
 * maps three props onto the view: two image sources, each an object with uri and sceneToken, and
 * tip visibility.
 */
package com.meituan.android.mrn.component.pullrefresh;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

@ReactModule(name = PullRefreshHeaderLoadingViewManager.REACT_CLASS)
public class PullRefreshHeaderLoadingViewManager extends SimpleViewManager<PullRefreshHeaderLoadingView> {

    public static final String REACT_CLASS = "MRNPullRefreshHeaderLoadingView";

    @ReactProp(name = "loadingImgSource")
    public void setPullRefreshingImageDrawable(PullRefreshHeaderLoadingView pullRefreshHeaderLoadingView, ReadableMap readableMap) {
        // A null map is ignored, so the current image stays. Missing keys leave empty strings,
        // which loadDrawable turns into null, so the image is then left unchanged as well.
        if (readableMap == null) {
            return;
        }
        String url = "";
        String sceneToken = "";
        if (readableMap.hasKey("uri")) {
            url = readableMap.getString("uri");
        }
        if (readableMap.hasKey("sceneToken")) {
            sceneToken = readableMap.getString("sceneToken");
        }
        pullRefreshHeaderLoadingView.setRefreshingImage(url, sceneToken);
    }

    /**
     * Goes to setIdleImage, which replaces both the idle and the release image.
     */
    @ReactProp(name = "idleImgSource")
    public void setPullStartImageDrawable(PullRefreshHeaderLoadingView pullRefreshHeaderLoadingView, ReadableMap readableMap) {
        if (readableMap == null) {
            return;
        }
        String url = "";
        String sceneToken = "";
        if (readableMap.hasKey("uri")) {
            url = readableMap.getString("uri");
        }
        if (readableMap.hasKey("sceneToken")) {
            sceneToken = readableMap.getString("sceneToken");
        }
        pullRefreshHeaderLoadingView.setIdleImage(url, sceneToken);
    }

    @Override
    @NonNull
    protected PullRefreshHeaderLoadingView createViewInstance(@NonNull ThemedReactContext reactContext) {
        return new PullRefreshHeaderLoadingView(reactContext);
    }

    @Override
    @NonNull
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "tipVisible", defaultBoolean = true)
    public void setTipVisible(PullRefreshHeaderLoadingView pullRefreshHeaderLoadingView, Boolean visibile) {
        // A null Boolean counts as visible, the same as defaultBoolean.
        pullRefreshHeaderLoadingView.setTipVisible(visibile == null || visibile);
    }
}
