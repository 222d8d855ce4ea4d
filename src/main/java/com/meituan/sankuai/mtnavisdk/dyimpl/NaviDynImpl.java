/*
 * Entry object the host uses to get navigation pieces. It builds the place navigation fragment
 * from an intent and hands out activity, fragment and unified-fragment proxies, creating a new
 * instance on every call so each host gets its own proxy state. The UI-related part is inherited
 * from NaviDynImplUI.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;

import com.meituan.sankuai.mtnavisdk.utils.CheckNaviParamsHelper;
import com.meituan.sankuai.navisdk.place.IProxyCallback;
import com.meituan.sankuai.navisdk.place.OriginNaviFragment;
import com.meituan.sankuai.navisdk.place.ui.INaviActivityCallback;
import com.meituan.sankuai.navisdk.place.ui.INaviFragmentCallback;
import com.meituan.sankuai.navisdk.place.ui.IUnityNaviFragmentCallback;
import com.meituan.sankuai.navisdk.shadow.api.INaviCallback;
import com.meituan.sankuai.navisdk.shadow.api.INaviUIProxyProvider;

/**
 * 纯导航相关
 *
 */
@Keep
public class NaviDynImpl extends NaviDynImplUI implements INaviCallback,
        INaviUIProxyProvider, IProxyCallback {

    @SuppressWarnings("unused")
    static final String TAG = "NaviDynImpl";

    @Override
    public OriginNaviFragment buildPlaceNaviFragment(Intent intent) {
        OriginNaviFragment naviFragment = new OriginNaviFragment();
        Bundle bundle = new Bundle();
        // The intent is parsed here, when the fragment is built, and the parameters travel as a
        // Parcelable in the arguments bundle under the key "navi_params".
        bundle.putParcelable("navi_params", CheckNaviParamsHelper.parseStartNaviParams(intent));
        naviFragment.setArguments(bundle);
        return naviFragment;
    }

    @Override
    public INaviActivityCallback createActivityProxy() {
        return new NaviActivityProxy();
    }

    @Override
    public INaviFragmentCallback createFragmentProxy() {
        // Each FragmentProxy builds its own navigation page in its constructor, so every call also
        // creates a new page.
        return new FragmentProxy();
    }

    @Override
    @Nullable
    public IUnityNaviFragmentCallback createUnityFragmentProxy() {
        return new UnityNaviFragmentProxy();
    }

}
