package com.meituan.android.mrn.container;

import android.content.Context;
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

import com.facebook.react.ReactRootView;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.meituan.android.mrn.R;
import com.meituan.android.mrn.event.MRNContainerLifeCycleManager;
import com.meituan.android.mrn.event.listeners.IMRNContainerLifecycleObserver;

/**
 * Fragment showing one MRN page, for pages embedded in another screen. The page link comes from
 * {@link #getFragmentUri()}; a loading view shows until the page is mounted, or an error view when
 * its bundle cannot be loaded.
 */
public class MRNBaseFragment extends Fragment implements IMRNScene, DefaultHardwareBackBtnHandler {

    public static final String ARG_MRN_URL = "mrn_url";
    /** The page link as a Uri argument, as the page view provider passes it. */
    public static final String ARG_MRN_ARG = "mrn_arg";

    protected MRNSceneCompatDelegate mDelegate;
    private FrameLayout rootView;

    /** The page link: the "mrn_url" argument, else the "mrn_arg" Uri. */
    @Nullable
    public Uri getFragmentUri() {
        Bundle args = getArguments();
        if (args == null) {
            return null;
        }
        String url = args.getString(ARG_MRN_URL);
        if (url != null) {
            return Uri.parse(url);
        }
        Object uri = args.get(ARG_MRN_ARG);
        return uri instanceof Uri ? (Uri) uri : null;
    }

    /**
     * Sets the observer that hears this container's lifecycle events (page loaded or failed,
     * container quit).
     */
    public void setMRNContainerLifecycleObserver(IMRNContainerLifecycleObserver observer) {
        MRNContainerLifeCycleManager.getInstance().register(hashCode(), observer);
    }

    /** The page delegate; a container type overrides this to make its own. */
    protected MRNSceneCompatDelegate createReactSceneCompatDelegate() {
        return new MRNSceneCompatDelegate(requireActivity(), this, MRNContainerType.CONTAINER_TYPE_BASE_FRAGMENT);
    }

    /** The view shown while the page loads. */
    protected View createLoadingView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.mrn_loading_view, parent, false);
    }

    /** The view shown when the page's bundle cannot be loaded; it names the bundle. */
    protected View createErrorView(Context context) {
        View errorView = LayoutInflater.from(context).inflate(R.layout.mrn_error_view, rootView, false);
        TextView detail = errorView.findViewById(R.id.mrn_error_detail);
        String bundleName = mDelegate.getBundleName();
        detail.setText(bundleName == null ? context.getString(R.string.mrn_error_no_bundle_name) : bundleName);
        return errorView;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = new FrameLayout(inflater.getContext());
        mDelegate = createReactSceneCompatDelegate();
        rootView.addView(mDelegate.getReactRootView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        View loadingView = createLoadingView(inflater, rootView);
        rootView.addView(loadingView);
        if (mDelegate.onCreate(getFragmentUri(), savedInstanceState)) {
            loadingView.setVisibility(View.GONE);
        } else {
            loadingView.setVisibility(View.GONE);
            View errorView = createErrorView(inflater.getContext());
            if (errorView.getParent() instanceof ViewGroup) {
                ((ViewGroup) errorView.getParent()).removeView(errorView);
            }
            rootView.addView(errorView);
        }
        return rootView;
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public MRNSceneCompatDelegate getMRNDelegate() {
        return mDelegate;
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
        Bundle args = getArguments();
        return args == null ? new Bundle() : new Bundle(args);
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
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDelegate != null) {
            mDelegate.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDelegate != null) {
            mDelegate.onPause();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDelegate != null) {
            mDelegate.onDestroy();
            mDelegate = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        MRNContainerLifeCycleManager.getInstance().unregister(hashCode());
    }
}
