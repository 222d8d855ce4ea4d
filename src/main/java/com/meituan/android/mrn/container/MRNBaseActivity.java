package com.meituan.android.mrn.container;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.R;
import com.meituan.msi.view.ToastView;

/**
 * Activity showing one MRN page. The page link (intent data) names the bundle and component; a
 * loading view shows until the React root is shown, or an error view when the bundle cannot be
 * loaded.
 */
public class MRNBaseActivity extends AppCompatActivity implements IMRNScene, DefaultHardwareBackBtnHandler {

    protected MRNSceneCompatDelegate mDelegate;
    protected ReactRootView mReactRootView;
    /** The page's body: the frame holding the React root, the loading view and the error view. */
    protected FrameLayout mBodyView;
    /** True when the link asks for a transparent page ("isTransparent"). */
    protected boolean mTransparent;
    private View loadingView;
    private View errorView;
    private ToastView toastView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBodyView = new FrameLayout(this);
        mDelegate = createReactSceneCompatDelegate();
        mReactRootView = mDelegate.getReactRootView();
        mBodyView.addView(mReactRootView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mReactRootView.setVisibility(View.GONE);
        loadingView = LayoutInflater.from(this).inflate(R.layout.mrn_loading_view, mBodyView, false);
        mBodyView.addView(loadingView);
        setContentView(mBodyView);
        boolean loaded = mDelegate.onCreate(getIntent() == null ? null : getIntent().getData(), savedInstanceState);
        mTransparent = mDelegate.getMRNURL() != null && mDelegate.getMRNURL().isTransparent();
        if (mTransparent) {
            mBodyView.setBackgroundColor(Color.TRANSPARENT);
            loadingView.setBackgroundColor(Color.TRANSPARENT);
        }
        if (mDelegate.getMRNURL() != null && mDelegate.getMRNURL().isPageGray()) {
            mDelegate.applyPageGray(this);
        }
        if (!loaded) {
            showErrorView();
        }
    }

    /** The page delegate; a container type overrides this to make its own. */
    protected MRNSceneCompatDelegate createReactSceneCompatDelegate() {
        return new MRNSceneCompatDelegate(this, this, MRNContainerType.CONTAINER_TYPE_BASE_ACTIVITY);
    }

    public MRNSceneCompatDelegate getMRNDelegate() {
        return mDelegate;
    }

    public MRNInstance getMRNInstance() {
        return mDelegate == null ? null : mDelegate.getMRNInstance();
    }

    public ViewGroup getRootView() {
        return mBodyView;
    }

    /** The MSI toast shown on the page (MRNMsiPage puts it on the body view). */
    public ToastView getToastView() {
        return toastView;
    }

    public void setToastView(ToastView toastView) {
        this.toastView = toastView;
    }

    /** The loading view shown until the page is mounted. */
    public View getProgressView() {
        return loadingView;
    }

    /** The page's bundle name, or null before the link is read. */
    public String getName() {
        return getJSBundleName();
    }

    /** True when the activity's theme draws it translucent over the screen below it. */
    protected boolean isTranslucent() {
        TypedArray array = obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        try {
            return array.getBoolean(0, false);
        } finally {
            array.recycle();
        }
    }

    /** Whether page views and durations are reported for this page by itself. */
    protected boolean needAutoPVPD() {
        return true;
    }

    /** Hides the loading and error views and shows the React root. */
    public void showRootView() {
        loadingView.setVisibility(View.GONE);
        if (errorView != null) {
            errorView.setVisibility(View.GONE);
        }
        mReactRootView.setVisibility(View.VISIBLE);
        mDelegate.onRootViewShown();
    }

    /** The view shown when the page's bundle cannot be loaded; it names the bundle. */
    protected View createErrorView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.mrn_error_view, mBodyView, false);
        TextView detail = view.findViewById(R.id.mrn_error_detail);
        String bundleName = mDelegate.getBundleName();
        detail.setText(bundleName == null ? context.getString(R.string.mrn_error_no_bundle_name) : bundleName);
        return view;
    }

    /** Replaces the loading view with the error view. */
    public void showErrorView() {
        loadingView.setVisibility(View.GONE);
        if (errorView == null) {
            errorView = createErrorView(this);
            if (errorView.getParent() instanceof ViewGroup) {
                ((ViewGroup) errorView.getParent()).removeView(errorView);
            }
            mBodyView.addView(errorView);
        }
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getJSBundleName() {
        return mDelegate == null ? null : mDelegate.getBundleName();
    }

    @Override
    public String getMainComponentName() {
        return mDelegate == null || mDelegate.getMRNURL() == null ? null : mDelegate.getMRNURL().getComponentName();
    }

    @Override
    public Bundle getLaunchOptions() {
        Intent intent = getIntent();
        return intent == null || intent.getExtras() == null ? new Bundle() : new Bundle(intent.getExtras());
    }

    @Override
    public ReactRootView getReactRootView() {
        return mDelegate == null ? null : mDelegate.getReactRootView();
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
        mDelegate.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mDelegate.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mDelegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDelegate.onDestroy();
    }
}
