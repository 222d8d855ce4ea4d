/*
 * Specializes KNBFragment for KNBActivity. It sets a plain UI manager in onCreate, turns off web
 * caching once the view exists, and offers destroy so the activity can tear down the web component
 * in finish. onDestroy releases a held subscription before the superclass destroys the component.
 */
package com.sankuai.saas.foundation.knb.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.dianping.titans.ui.TitansUIManager;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.saas.common.util.log.SaLogger;

import rx.Subscription;

public class PickSelectKNBFragment extends KNBFragment implements View.OnClickListener {
    private Subscription subscription;

    private void setNoCache() {
        // The settings can be changed only once the component has created its web view, which is
        // why this runs from onViewCreated.
        if (this.knbWebCompat != null && this.knbWebCompat.getWebView() != null) {
            WebView webView = this.knbWebCompat.getWebView();
            // Both the app cache and the HTTP cache are turned off.
            webView.getSettings().setAppCacheEnabled(false);
            // Every load goes to the network.
            webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The settings exist only if super.onCreate created the component;
        // KNBFragment.onCreateView later calls setUIManager again with its own manager.
        KNBWebCompat.WebSettings webSettings = this.getWebSettings();
        if (webSettings != null) {
            webSettings.setUIManager(this.createUiManager());
        }

    }

    @Override
    public void onDestroy() {
        // The subscription is released and cleared before the superclass tears down the web
        // component.
        if (this.subscription != null) {
            this.subscription.unsubscribe();
            this.subscription = null;
        }

        super.onDestroy();
    }

    /**
     * Called by KNBActivity.finish before the activity closes; onDestroy on the component runs
     * again later through the fragment's own onDestroy.
     */
    public void destroy() {
        try {
            if (this.knbWebCompat != null) {
                this.knbWebCompat.onDestroy();
            }
        } catch (Exception exception) {
            // Failures during teardown are logged as warnings rather than thrown, so finish can
            // still proceed.
            SaLogger.warnWithThrowable("PickSelectKNBFragment", "destroy exception", exception);
        }

    }

    @Override
    public void onPageFinished(String url) {
        super.onPageFinished(url);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setNoCache();
    }

    TitansUIManager createUiManager() {
        return new TitansUIManager();
    }
}
