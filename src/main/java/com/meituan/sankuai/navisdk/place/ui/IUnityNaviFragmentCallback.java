/*
 * Obtained from IProxyCallback.createUnityFragmentProxy, this receives the lifecycle of the
 * navigation fragment inside the unified map page, with that fragment as the first argument.
 * Beyond the usual steps it has ReShow and Remove.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

/**
 * What the navigation fragment inside the unified map page hands over to the navigation plugin.
 */
public interface IUnityNaviFragmentCallback {

    /**
     * Two bundles come in, and either may carry the state.
     */
    void onUnityNaviFragmentCreated(Fragment fragment, Bundle nullableBundle, Bundle dynamicBundle);

    void onUnityNaviFragmentDestroy(Fragment fragment);

    void onUnityNaviFragmentAttch(Fragment fragment);

    boolean onUnityNaviFragmentBackPressed(Fragment fragment);

    /**
     * layoutInflater is never null, but rootView and the bundle may be, so an implementation must
     * build its view without a container.
     */
    View onUnityNaviFragmentCreateView(Fragment fragment, @NonNull LayoutInflater layoutInflater, @Nullable ViewGroup rootView, @Nullable Bundle nullableBundle);

    /**
     * Unlike INaviFragmentCallback.onLowMemory, this one says which fragment is affected.
     */
    void onUnityNaviFragmentLowMemory(Fragment fragment);

    void onUnityNaviFragmentReShow(Fragment fragment, Bundle savedInstanceState);

    void onUnityNaviFragmentRemove(Fragment fragment);

    void onUnityNaviFragmentResume(Fragment fragment);

    void onUnityNaviFragmentStart(Fragment fragment);

    void onUnityNaviFragmentStop(Fragment fragment);

    void onUnityNaviFragmentViewCreated(Fragment fragment, @Nullable View rootView, @Nullable Bundle dynamicBundle);

    /**
     * The same shape as INaviFragmentCallback.onLocationSelectResult: a name and a latitude and
     * longitude pair.
     */
    void onLocationSelectResult(String title, double latitude, double longitude);
}
