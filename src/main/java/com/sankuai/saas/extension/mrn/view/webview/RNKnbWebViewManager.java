/*
 * Exposes the web view wrapper to React Native under the name KNBWebView, ties each instance to
 * host lifecycle events while it exists, and passes the url prop through to it.
 */
package com.sankuai.saas.extension.mrn.view.webview;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import javax.annotation.Nonnull;

public class RNKnbWebViewManager extends SimpleViewManager<RNKnbWebView> {

    protected static final String REACT_CLASS = "KNBWebView";

    @NonNull
    @Override
    protected RNKnbWebView createViewInstance(@NonNull ThemedReactContext themedReactContext) {
        RNKnbWebView view = new RNKnbWebView(themedReactContext);
        themedReactContext.addLifecycleEventListener(view);
        return view;
    }

    @Override
    public void onDropViewInstance(@Nonnull RNKnbWebView view) {
        super.onDropViewInstance(view);
        // The cast holds because createViewInstance built the view with a ThemedReactContext. The
        // listener is removed before destroy so that no later host event reaches a destroyed web
        // view.
        ThemedReactContext themedReactContext = (ThemedReactContext) view.getContext();
        themedReactContext.removeLifecycleEventListener(view);
        view.onHostDestroy();
    }

    @NonNull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @ReactProp(name = "url")
    public void setUrl(RNKnbWebView webView, String url) {
        // A null url, as when the prop is cleared, is ignored, so the last loaded page stays.
        if (url != null) {
            webView.setUrl(url);
        }
    }
}
