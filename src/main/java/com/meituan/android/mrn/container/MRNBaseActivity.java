package com.meituan.android.mrn.container;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.R;

/**
 * Activity showing one MRN page. The page link (intent data) names the bundle and component; a
 * loading view shows until the React root is shown, or an error view when the bundle cannot be
 * loaded.
 */
public class MRNBaseActivity extends AppCompatActivity implements IMRNScene, DefaultHardwareBackBtnHandler {

    private MRNSceneCompatDelegate mrnDelegate;
    private FrameLayout rootView;
    private View loadingView;
    private View errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = new FrameLayout(this);
        mrnDelegate = new MRNSceneCompatDelegate(this, this);
        rootView.addView(mrnDelegate.getReactRootView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mrnDelegate.getReactRootView().setVisibility(View.GONE);
        loadingView = LayoutInflater.from(this).inflate(R.layout.mrn_loading_view, rootView, false);
        rootView.addView(loadingView);
        setContentView(rootView);
        if (!mrnDelegate.onCreate(getIntent() == null ? null : getIntent().getData(), savedInstanceState)) {
            showErrorView();
        }
    }

    public MRNSceneCompatDelegate getMRNDelegate() {
        return mrnDelegate;
    }

    public MRNInstance getMRNInstance() {
        return mrnDelegate == null ? null : mrnDelegate.getMRNInstance();
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    /** Hides the loading and error views and shows the React root. */
    public void showRootView() {
        loadingView.setVisibility(View.GONE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        mrnDelegate.getReactRootView().setVisibility(View.VISIBLE);
    }

    /** Replaces the loading view with the error view naming the bundle that could not be loaded. */
    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        if (errorView == null) {
            errorView = LayoutInflater.from(this).inflate(R.layout.mrn_error_view, rootView, false);
            rootView.addView(errorView);
        }
        TextView detail = errorView.findViewById(R.id.mrn_error_detail);
        String bundleName = mrnDelegate.getBundleName();
        detail.setText(bundleName == null ? getString(R.string.mrn_error_no_bundle_name) : bundleName);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getJSBundleName() {
        return mrnDelegate == null ? null : mrnDelegate.getBundleName();
    }

    @Override
    public String getMainComponentName() {
        return mrnDelegate == null || mrnDelegate.getMRNURL() == null ? null : mrnDelegate.getMRNURL().getComponentName();
    }

    @Override
    public Bundle getLaunchOptions() {
        Intent intent = getIntent();
        return intent == null || intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
    }

    @Override
    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        return this;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mrnDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mrnDelegate.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mrnDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mrnDelegate.onDestroy();
    }
}
