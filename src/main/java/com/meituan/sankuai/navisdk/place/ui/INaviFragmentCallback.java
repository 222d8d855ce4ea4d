/*
 * Obtained from IProxyCallback.createFragmentProxy, this receives the navigation fragment's
 * lifecycle calls. Every call except onLowMemory and onLocationSelectResult gets the fragment as
 * its first argument, so one implementation can tell which fragment a call came from.
 */
package com.meituan.sankuai.navisdk.place.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;

/**
 * What the navigation fragment hands over to the navigation plugin: each lifecycle step of the fragment.
 */
public interface INaviFragmentCallback {

    void onFragmentAttach(Fragment fragment, Context context);

    /**
     * The boolean result reports whether the implementation handled the back press.
     */
    boolean onFragmentBackPressed(Fragment fragment);

    void onFragmentCreate(Fragment fragment, Bundle savedInstanceState);

    void onFragmentDestroy(Fragment fragment);

    void onLocationSelectResult(String placeName, double lat, double lng);

    /**
     * The returned View is the content this callback builds for the fragment from the inflater and
     * container it is given.
     */
    View onFragmentCreatView(Fragment fragment, LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    void onFragmentResume(Fragment fragment);

    void onFragmentStart(Fragment fragment);

    void onFragmentStop(Fragment fragment);

    void onFragmentViewCreated(Fragment fragment, View view, Bundle savedInstanceState);

    /**
     * Unlike the other lifecycle calls, this one gets no fragment argument.
     */
    void onLowMemory();
}
