/*
 * Wraps a web view that is built not here but by the handler stored in
 * Constants.webViewInjectHandler, which must be set before any constructor runs. Each constructor
 * calls the handler's factory method that matches its own arguments, requires the result to
 * implement IMRNWebView, and adds it to fill this layout. Host pause, resume and destroy events,
 * and URLs set on this view, are forwarded to that IMRNWebView.
 */
package com.sankuai.saas.extension.mrn.view.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.react.bridge.LifecycleEventListener;
import com.sankuai.saas.extension.mrn.handler.IExMRNWebViewInjectHandler;
import com.sankuai.saas.extension.mrn.utils.Constants;
import com.sankuai.saas.extension.mrn.view.IMRNWebView;
import com.sankuai.saas.framework.utils.Preconditions;

public class RNKnbWebView extends FrameLayout implements LifecycleEventListener {
    /**
     * The same object as mrnWebView, held as a View so it can be added as a child.
     */
    private final View webView;
    private final IMRNWebView mrnWebView;


    public RNKnbWebView(Context context) {
        super(context);
        final IExMRNWebViewInjectHandler webviewInjectHandler = Constants.webViewInjectHandler;
        Preconditions.requireNonNullWithMessage(webviewInjectHandler, "webview inject handler shouldn't be null");
        webView = webviewInjectHandler.createView(context);
        // A null result also fails this instanceof check, so a handler that returns null causes
        // the exception rather than a missing child.
        if (!(webView instanceof IMRNWebView)) {
            throw new IllegalArgumentException("the webview must implement IMRNWebView");
        }
        mrnWebView = (IMRNWebView) webView;
        attachWebView();
    }

    private void attachWebView() {
        if (webView == null) {
            return;
        }
        // Fills this frame in both dimensions, so the size given to this layout is the web view's
        // size.
        addView(webView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public RNKnbWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final IExMRNWebViewInjectHandler webviewInjectHandler = Constants.webViewInjectHandler;
        Preconditions.requireNonNullWithMessage(webviewInjectHandler, "webview inject handler shouldn't be null");
        webView = webviewInjectHandler.createViewWithAttributes(context, attrs);
        if (!(webView instanceof IMRNWebView)) {
            throw new IllegalArgumentException("the webview must implement IMRNWebView");
        }
        mrnWebView = (IMRNWebView) webView;
        attachWebView();
    }

    public RNKnbWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final IExMRNWebViewInjectHandler webviewInjectHandler = Constants.webViewInjectHandler;
        Preconditions.requireNonNullWithMessage(webviewInjectHandler, "webview inject handler shouldn't be null");
        webView = webviewInjectHandler.createViewWithAttributesAndStyle(context, attrs, defStyleAttr);
        if (!(webView instanceof IMRNWebView)) {
            throw new IllegalArgumentException("the webview must implement IMRNWebView");
        }
        mrnWebView = (IMRNWebView) webView;
        attachWebView();
    }

    @Override
    public void onHostDestroy() {
        // The view manager also calls this directly when the view is dropped, so the web view can
        // be destroyed without a host destroy event.
        mrnWebView.destroy();
    }

    @Override
    public void onHostPause() {
        mrnWebView.onPause();
    }

    @Override
    public void onHostResume() {
        mrnWebView.onResume();
    }

    public void setUrl(String url) {
        mrnWebView.loadUrl(url);
    }
}
