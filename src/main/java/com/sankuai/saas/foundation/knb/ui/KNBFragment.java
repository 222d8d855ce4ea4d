/*
 * Wraps a KNBWebCompat web component in a fragment. onCreate obtains the component from
 * createCompat and, if both an activity and arguments exist, initializes it with the arguments and
 * registers this fragment for web client, analyze-params and user agent callbacks. onCreateView
 * installs a UI manager with the back icon and takes its view from the component, and
 * onViewCreated installs the title bar. Each lifecycle and result callback is forwarded to the
 * component in turn. The page URL is tracked from start and finish callbacks and saved into
 * instance state. Most methods use knbWebCompat without a null check, so they depend on onCreate
 * having run first.
 */
package com.sankuai.saas.foundation.knb.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dianping.titans.ui.TitansUIManager;
import com.dianping.titans.widget.BaseTitleBar;
import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.meituan.android.knb.KNBWebCompactFactory;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.listener.OnAnalyzeParamsListener;
import com.sankuai.meituan.android.knb.listener.OnWebClientListener;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.knb.internal.KNBAppendUAListener;

public abstract class KNBFragment extends Fragment implements OnWebClientListener, OnAnalyzeParamsListener {
    /**
     * Set in onCreate from createCompat and used by nearly every method afterwards.
     */
    protected KNBWebCompat knbWebCompat;
    /**
     * Updated on each page start and finish, and saved under url in onSaveInstanceState.
     */
    protected String currentUrl;
    private TitansUIManager uiManager;
    /**
     * Holds the last bar given to replaceTitleBar; onViewCreated reuses it instead of building a
     * default.
     */
    private BaseTitleBar titleBar;

    private void finishActivitySafety() {
        if (this.isAdded()) {
            this.getActivity().finish();
        }

    }

    /**
     * Subclasses can override this to supply a different component; the factory argument is passed
     * as it stands.
     */
    protected KNBWebCompat createCompat() {
        return KNBWebCompactFactory.getKNBCompact(1);
    }

    /**
     * Returns null until onCreate has created the component.
     */
    public KNBWebCompat.WebHandler getWebHandler() {
        return this.knbWebCompat != null ? this.knbWebCompat.getWebHandler() : null;
    }

    public KNBWebCompat.WebSettings getWebSettings() {
        return this.knbWebCompat != null ? this.knbWebCompat.getWebSettings() : null;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The component receives onActivityCreated only when autoLoad is true, which is the
        // default here.
        if (this.autoLoad()) {
            this.knbWebCompat.onActivityCreated(savedInstanceState);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        this.knbWebCompat.onActivityResult(requestCode, resultCode, data);
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.knbWebCompat = this.createCompat();
        FragmentActivity activity = this.getActivity();
        Bundle bundle = this.getArguments();
        if (activity != null && bundle != null) {
            // Without an activity or arguments the component is created but not initialized, and
            // no listeners are registered.
            this.knbWebCompat.onCreate((Context) activity, bundle);
            this.knbWebCompat.setOnWebViewClientListener(this);
            this.knbWebCompat.setOnAnalyzeParamsListener(this);
            // The user agent listener is given the url argument from launch, not the current URL.
            this.knbWebCompat.setOnAppendUAListener(new KNBAppendUAListener(bundle.getString("url")));
        }

    }

    protected boolean autoLoad() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TitansUIManager uiManager = new TitansUIManager();
        uiManager.setBackIconId(R.drawable.saas_foundation_knb_nav_back);
        KNBWebCompat.WebSettings webSettings = this.knbWebCompat.getWebSettings();
        // The UI manager is set before onCreateView is called on the component, so the custom back
        // icon applies to the view it builds.
        webSettings.setUIManager(uiManager);
        return this.knbWebCompat.onCreateView(inflater, container);
    }

    @Override
    public void onDestroy() {
        // The component is destroyed after the fragment's own onDestroy.
        super.onDestroy();
        this.knbWebCompat.onDestroy();
    }

    @Override
    public void onPageFinished(String url) {
        this.currentUrl = url;
    }

    @Override
    public void onPageStarted(String url, Bitmap favicon) {
        this.currentUrl = url;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.knbWebCompat.onPause();
    }

    @Override
    public void onReceivedError(int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedSslError(SslErrorHandler handler, SslError error) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResult) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResult);
        this.knbWebCompat.onRequestPermissionsResult(requestCode, permissions, grantResult);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.knbWebCompat.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the last started or finished page URL; it is null if no page callback has fired
        // yet.
        outState.putString("url", this.currentUrl);
    }

    @Override
    public void onStart() {
        super.onStart();
        this.knbWebCompat.onStart();
    }

    @Override
    public boolean shouldOverrideUrlLoading(String url) {
        // Returning false leaves URL loading to the web view.
        return false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // With no stored bar, createDefaultTitleBar is used, which here returns null, so
        // replaceTitleBar does nothing unless a subclass supplies a bar.
        this.replaceTitleBar(this.titleBar == null ? this.createDefaultTitleBar() : this.titleBar);

    }

    @Override
    public String appendAnalyzeParams(String url) {
        // URLs are passed through without extra parameters.
        return url;
    }

    public BaseTitleBar createDefaultTitleBar() {
        return null;
    }

    public BaseTitleBar getTitleBar() {
        return this.titleBar;
    }

    public String getOriginUrl() {
        return this.knbWebCompat.getWebHandler().getOriginalUrl();
    }

    public String getUrl() {
        return this.knbWebCompat.getWebHandler().getUrl();
    }

    public Bitmap getShareBitmap() {
        return this.knbWebCompat.getWebHandler().getCaptureWebView();
    }

    public void loadUrl(String url) {
        this.knbWebCompat.getWebHandler().loadUrl(url);
    }

    public void onBackPressed() {
        this.knbWebCompat.onBackPressed();
    }

    public void replaceTitleBar(BaseTitleBar titleBar) {
        // A null bar is ignored. If the component does not exist yet, the bar is only stored and
        // is installed later in onViewCreated.
        if (titleBar != null) {
            this.titleBar = titleBar;
            if (this.knbWebCompat != null) {
                // An Android view can have only one parent, so the bar is detached from any
                // current parent before it is handed to the web handler.
                if (titleBar.getParent() != null) {
                    ((ViewGroup) titleBar.getParent()).removeView(titleBar);
                }

                this.knbWebCompat.getWebHandler().replaceTitleBar(titleBar);
            }
        }

    }
}
