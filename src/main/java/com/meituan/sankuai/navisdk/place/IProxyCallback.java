package com.meituan.sankuai.navisdk.place;

import android.content.Intent;

import com.meituan.sankuai.navisdk.place.ui.INaviActivityCallback;
import com.meituan.sankuai.navisdk.place.ui.INaviFragmentCallback;
import com.meituan.sankuai.navisdk.place.ui.IUnityNaviFragmentCallback;

/**
 * Supplied by the navigation plugin: the fragment and the page callbacks that the shell's
 * navigation pages forward to.
 */
public interface IProxyCallback {

    OriginNaviFragment buildPlaceNaviFragment(Intent intent);

    INaviActivityCallback createActivityProxy();

    INaviFragmentCallback createFragmentProxy();

    IUnityNaviFragmentCallback createUnityFragmentProxy();
}
