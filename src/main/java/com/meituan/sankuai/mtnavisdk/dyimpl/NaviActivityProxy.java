/*
 * Drives the navigation activity. On create it checks location permission and then SDK readiness,
 * finishing the activity if either check fails; otherwise it sets the layout, requests permission
 * and commits the navigation fragment built from the launch intent. The readiness check may
 * initialize the SDK itself, through auto-init or a debug setup triggered by test intent
 * parameters or the debug flag. The committed fragment is kept so back-key presses reach it, and
 * it is released on destroy.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.privacy.interfaces.IPermissionGuard;
import com.meituan.android.privacy.interfaces.Privacy;
import com.meituan.sankuai.mtnavisdk.BuildConfig;
import com.meituan.sankuai.mtnavisdk.utils.ADBTestHelper;
import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.constant.NaviConstants;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.place.NaviActivity;
import com.meituan.sankuai.navisdk.place.OriginNaviFragment;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviActivityCallback;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.proxy.IPermissionCallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.IPermissionGuardProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.SupportActivityProxy;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.sankuai.andytools.LogUtils;

public class NaviActivityProxy implements INaviActivityCallback {
    private static final String TAG = "MT-Navi-Activity";

    /**
     * Builds the fragment from the intent and commits it into the layout's fragment container
     * under the tag "NaviFragment", keeping it in naviFragment for back-key handling.
     */
    private void commitNaviFragment(FragmentActivity activity, Intent intent) {

        naviFragment = OriginNaviFragment.buildNaviFragment(intent);

        SupportActivityProxy.commitAllow(activity, naviFragment,
                ResourceProxy.ViewId.mtnv_fragment_container, "NaviFragment");
    }

    /**
     * The checks run in a fixed order. With auto-init on, the SDK is initialized if needed and the
     * result is true. Otherwise an already initialized SDK gives true. Failing that, test
     * parameters in the intent trigger a debug init, and so does the debug environment flag, which
     * also shows a toast. If none of these apply, a toast is shown and the result is false.
     */
    private boolean isNaviReady(FragmentActivity activity) {
        // 判断初始化
        if (Navigator.getInstance().isAutoInitEnabled()) {
            if (!Navigator.getInstance().isInitialized()) {
                Navigator.getInstance().init(activity.getApplicationContext(), null);
            }
            return true;
        }

        if (Navigator.getInstance().isInitialized()) {
            return true;
        }

        if (ADBTestHelper.hasAdbParams(activity.getIntent())) {
            initDebugEnv(activity);
            return true;
        } else if (MtNaviConst.isNaviSDKDebugEnv()) {
            initDebugEnv(activity);
            ToastUtil.tryToast(activity, "导航SDK未初始化,临时使用QA 环境");
            return true;
        }
        ToastUtil.tryToast(activity, "导航SDK未初始化");
        return false;
    }

    private boolean hasLocationPermission(FragmentActivity activity) {
        IPermissionGuard permissionGuard = Privacy.createPermissionGuard();
        // Having no permission guard counts as having no permission, so onCreate then finishes the
        // activity.
        if (permissionGuard == null) {
            return false;
        }
        // Only a check result above zero counts as granted; zero and negative results count as
        // denied.
        boolean ret =
                permissionGuard.checkPermission(activity, "Locate.continuous", NaviConstants.bizToken)
                        > 0;
        return ret;
    }

    private void initDebugEnv(FragmentActivity activity) {
        // Returns early when the SDK is already initialized, so the debug setup does not run over
        // an existing initialization.
        if (Navigator.getInstance().isInitialized()) {
            return;
        }
        // Builds device-based info with fixed debug identity values and hands it to the
        // navigator's init.
        InfoProvider infoProvider =
                new InfoProvider(
                        DeviceInfoUtil.getDeviceId(activity.getApplicationContext()),
                        new InitManager.DefaultBizInfoProvider());

        infoProvider.setUserId("123456");
        infoProvider.setAppId(396);
        infoProvider.setBizId("navi_debug");
        infoProvider.setAppVersion("5.7.200.1.4");
        infoProvider.setAppVersionCode(BuildConfig.VERSION_CODE);
        Navigator.getInstance().init(activity.getApplicationContext(), infoProvider);
    }

    private void requestLocationPermission(FragmentActivity activity) {
        // The request is only sent when permission is missing, and its result callback is empty,
        // so nothing reacts to the user's answer.
        if (hasLocationPermission(activity)) {
            return;
        }
        IPermissionGuardProxy permission = new IPermissionGuardProxy(Privacy.createPermissionGuard());
        permission.requestPermission(
                activity,
                "Locate.continuous",
                NaviConstants.bizToken,
                new IPermissionCallbackProxy() {
                    @Override
                    public void onResult(String key, int code) {

                    }
                });
    }

    private OriginNaviFragment naviFragment;

    @Override
    public void onCreate(NaviActivity activity, Bundle savedInstanceState, int layoutId) {

        // Permission is checked before readiness, so a missing permission closes the activity
        // without initializing the SDK.
        boolean hasLocationPermission = hasLocationPermission(activity);
        if (!hasLocationPermission) {
            LogUtils.logAsInfo(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
            activity.finish();
            return;
        }

        if (!isNaviReady(activity)) {
            LogUtils.logAsInfo(TAG, "onCreate() called with: savedInstanceState = [" + savedInstanceState + "]");
            activity.finish();
            return;
        }

        // The layout has to be set before the fragment commit, because the commit targets the
        // container view inside it.
        activity.setContentView(layoutId);
        requestLocationPermission(activity);

        launchNavi(activity, activity.getIntent());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handed to the committed fragment and the method returns false. Any other
        // key, or a back press before a fragment exists, returns true.
        if (keyCode == KeyEvent.KEYCODE_BACK && naviFragment != null) {
            naviFragment.onBackPressed();
            return false;
        }

        return true;
    }

    private void launchNavi(FragmentActivity activity, Intent intent) {
        commitNaviFragment(activity, intent);
    }

    @Override
    public void onDestroy() {
        naviFragment = null;
    }
}
