package com.meituan.android.mrn.container;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.meituan.android.mrn.R;

/**
 * Fragment showing one MRN page, for pages embedded in another screen. The page link comes from
 * {@link #getFragmentUri()}; a loading view shows until the page is mounted, or an error view when
 * its bundle cannot be loaded.
 */
public class MRNBaseFragment extends Fragment implements IMRNScene, DefaultHardwareBackBtnHandler {

    public static final String ARG_MRN_URL = "mrn_url";

    private MRNSceneCompatDelegate mrnDelegate;
    private FrameLayout rootView;

    /** The page link: the "mrn_url" argument. */
    @Nullable
    public Uri getFragmentUri() {
        Bundle args = getArguments();
        String url = args == null ? null : args.getString(ARG_MRN_URL);
        return url == null ? null : Uri.parse(url);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        mrnDelegate = new MRNSceneCompatDelegate(requireActivity(), this);
        rootView.addView(mrnDelegate.getReactRootView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View loadingView = inflater.inflate(R.layout.mrn_loading_view, rootView, false);
        rootView.addView(loadingView);
        if (mrnDelegate.onCreate(getFragmentUri(), savedInstanceState)) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            View errorView = inflater.inflate(R.layout.mrn_error_view, rootView, false);
            TextView detail = errorView.findViewById(R.id.mrn_error_detail);
            String bundleName = mrnDelegate.getBundleName();
            detail.setText(bundleName == null ? getString(R.string.mrn_error_no_bundle_name) : bundleName);
            rootView.addView(errorView);
        }
        return rootView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public MRNSceneCompatDelegate getMRNDelegate() {
        return mrnDelegate;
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
        Bundle args = getArguments();
        return args == null ? new Bundle() : new Bundle(args);
    }

    @Override
    public DefaultHardwareBackBtnHandler getDefaultHardwareBackBtnHandler() {
        return this;
    }

    @Override
    public void invokeDefaultOnBackPressed() {
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mrnDelegate != null) {
            mrnDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mrnDelegate != null) {
            mrnDelegate.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mrnDelegate != null) {
            mrnDelegate.onDestroy();
            mrnDelegate = null;
        }
    }
}
