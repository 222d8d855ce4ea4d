/*
 * Turns an MRN page URL into a fragment for a page-view host. createFragment filters the URL
 * first. buildFragment then stores the parsed Uri in the arguments Bundle under "mrn_arg" and
 * picks one of three fragment classes, based on query flags and the standard-container config. It
 * also attaches a lifecycle observer. That observer passes only load success or failure to the
 * caller's callback, and only for events whose containerId equals the fragment's hash code.
 */
package com.meituan.android.mrn.component;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.common.logging.FLog;
import com.meituan.android.mrn.component.pageview.IMRNPageViewCallback;
import com.meituan.android.mrn.component.pageview.IMRNPageViewProvider;
import com.meituan.android.mrn.component.pageview.MRNPageViewStatus;
import com.meituan.android.mrn.config.horn.MRNStandardContainerHornConfig;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.container.MRNStandardContainerManager;
import com.meituan.android.mrn.container.MRNStandardFragment;
import com.meituan.android.mrn.event.MRNContainerLifecycle;
import com.meituan.android.mrn.event.MRNContainerLifecycleParams;
import com.meituan.android.mrn.event.listeners.IMRNContainerLifecycleObserver;

/**
 * 创建MRNBaseFragment
 */

public class MRNPageViewProvider implements IMRNPageViewProvider {
    public static final String TAG = "MRNPageViewProvider";

    private Fragment buildFragment(Context context, String url, final IMRNPageViewCallback callback) {
        Uri pageUri = Uri.parse(url);
        Uri.Builder builder = pageUri.buildUpon();
        Bundle bundle = new Bundle();
        // Building from an unchanged builder gives a Uri equal to pageUri; the key is the same
        // string as MRNStandardConstants.ARG.
        bundle.putParcelable("mrn_arg", builder.build());

        String isTransparent = pageUri.getQueryParameter("isTransparent");
        String hideLoading = pageUri.getQueryParameter("hideLoading");
        MRNBaseFragment mrnBaseFragment;
        // Either flag equal to "true" in any letter case, for example ?isTransparent=TRUE, skips
        // the standard-container check entirely.
        if ("true".equalsIgnoreCase(isTransparent) || "true".equalsIgnoreCase(hideLoading)) {
            // 隐藏loadingView
            mrnBaseFragment = new NoLoadingMRNFragment();
        } else {
            // 去掉query后的页面地址，用于判断是否走标准化容器
            Uri.Builder tmpBuilder = new Uri.Builder();
            tmpBuilder.scheme(pageUri.getScheme());
            tmpBuilder.authority(pageUri.getAuthority());
            tmpBuilder.path(pageUri.getPath());
            Uri uri = tmpBuilder.build();
            // The page key is built from the full Uri including its query, while the URI check
            // below uses the stripped form.
            String standardKey = MRNStandardContainerManager.buildStandardKey(pageUri);
            // All three conditions must hold: the switch is on, the bare URI is listed, and the
            // page key is listed; otherwise a plain MRNBaseFragment is used.
            if (MRNStandardContainerHornConfig.INSTANCE.isEnabled()
                    && MRNStandardContainerHornConfig.INSTANCE.isUriInStandardList(uri.toString())
                    && MRNStandardContainerHornConfig.INSTANCE.isPageInStandardList(standardKey)) {
                mrnBaseFragment = new MRNStandardFragment();
            } else {
                mrnBaseFragment = new MRNBaseFragment();
            }
        }
        // Gives the Bundle the fragment's class loader, which it uses when unparcelling the stored
        // Uri.
        bundle.setClassLoader(mrnBaseFragment.getClass().getClassLoader());
        mrnBaseFragment.setArguments(bundle);
        // This hash code is the id that params.containerId is compared against below, so events
        // carrying any other id are dropped.
        final int fragmentId = mrnBaseFragment.hashCode();
        mrnBaseFragment.setMRNContainerLifecycleObserver(new IMRNContainerLifecycleObserver() {
            @Override
            public void onEvent(MRNContainerLifecycle event, MRNContainerLifecycleParams params) {
                // Logging happens before the filter, so every event is logged, including those
                // from other containers.
                FLog.i("MRNPageView", "MRNContainerLifecycle " + event + " " + fragmentId + " " + params.containerId);
                if (callback != null && params.containerId == fragmentId) {
                    if (event == MRNContainerLifecycle.ON_PAGE_LOAD_SUCCESS) {
                        // Both outcomes pass 0 as the second argument; only the failure carries a
                        // message string.
                        callback.onStatusChanged(MRNPageViewStatus.STATUS_LOAD_SUCCESS, 0, null);
                    } else if (event == MRNContainerLifecycle.ON_PAGE_LOAD_FAILED) {
                        callback.onStatusChanged(MRNPageViewStatus.STATUS_LOAD_FAIL, 0, "failed");
                    }
                }
            }
        });
        return mrnBaseFragment;
    }

    @Override
    public Fragment createFragment(Context context, String url, IMRNPageViewCallback callback) {
        FLog.i(TAG, "createFragment url:" + url);
        // A null or empty URL is logged as an error and yields null.
        if (TextUtils.isEmpty(url)) {
            FLog.e(TAG, "createFragment error because url is empty!");
            return null;
        }
        // Only URLs containing both the "mrn_component" and "mrn_biz" substrings are handled; any
        // other URL gets null, the same as an empty one.
        if (url.contains("mrn_component") && url.contains("mrn_biz")) {
            return buildFragment(context, url, callback);
        }
        return null;
    }
}
