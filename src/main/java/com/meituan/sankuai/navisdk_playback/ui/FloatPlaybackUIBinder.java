/*
 * Static helpers that attach and detach the floating playback controls around the current
 * activity. bindPlaybackControl needs a current activity. It initializes the navigator if needed,
 * shows the floating window, switches location to the playback provider, registers the progress
 * listener, then finds a NaviView and binds it to both Navigator and ReplayPlayback.
 * unbindPlaybackControl pauses presenters and removes the listener first, then releases the
 * playback and unbinds the navigator, but only when a current activity and a NaviView are found.
 * stopPlayback ends navigation, stops the replay and releases the floating window, in that order.
 */
package com.meituan.sankuai.navisdk_playback.ui;

import android.app.Activity;
import android.content.Context;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.init.InitManager;
import com.meituan.sankuai.navisdk.location.ILocationManager;
import com.meituan.sankuai.navisdk.logic.BuildConfig;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.init.TokenHolder;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_playback.ReplayPlayback;
import com.meituan.sankuai.navisdk_ui.NaviView;
import com.meituan.sankuai.navisdk_ui.utils.debugger.testfloat.NaviViewUtil;
import com.sankuai.andytools.LogUtils;
import com.sankuai.andyutil.floating.BaseFloatingWindowController;

public class FloatPlaybackUIBinder {

    private static final String TAG = FloatPlaybackUIBinder.class.getSimpleName();

    public static void bindPlaybackControl(ReplayPlayback.IPlaybackProgress listener) {
        Activity activity = BaseFloatingWindowController.getCurrentActivity();
        if (activity == null) {
            LogUtils.logInfo(TAG, "bindPlaybackControl activity == null");
            return;
        }

        //浮窗UI初始化
        initNavigator(activity.getApplicationContext());
        FloatingWindowController.getInstance().init(activity.getApplicationContext());
        FloatingWindowController.getInstance().showWindow();
        FloatingWindowController.getInstance().showInfoPanel();
        // From here on the navigator takes locations from the playback provider instead of the
        // device.
        Navigator.getInstance().getLocationManager().selectProvider(ILocationManager.LocationProviderType.PLAYBACK);

        //浮窗加入进度监听
        ReplayPlayback.getInstance().addProgressListener(listener);

        //naviView重新匹配
        NaviView naviView = NaviViewUtil.findNaviView(activity);//当前activity可以获取naviView
        if (naviView == null) {
            // Falls back to the view held by the navigator's playback; castOrNull yields null when
            // it is not a NaviView.
            naviView = TypeUtil.castOrNull(Navigator.getInstance().getPlayback().getView(), NaviView.class);//从NavigatorProxy中重新获取
        }
        // Without a view, the window, provider switch and listener stay in place, but nothing is
        // bound.
        if (naviView == null) {
            LogUtils.logInfo(TAG, "bindPlaybackControl naviView == null");
            return;
        }

        //naviView与navigator绑定
        Navigator.getInstance().bindNaviView(naviView);

        //naviView与playback绑定
        ReplayPlayback.getInstance().bindNaviView(naviView);
    }

    public static void unbindPlaybackControl(ReplayPlayback.IPlaybackProgress listener) {
        // These two steps run before the activity check, so they take effect even when the method
        // returns early.
        FloatingWindowController.getInstance().pausePresenters();
        ReplayPlayback.getInstance().removeProgressListener(listener);

        Activity activity = BaseFloatingWindowController.getCurrentActivity();
        if (activity == null) {
            LogUtils.logInfo(TAG, "bindPlaybackControl activity == null");
            return;
        }

        NaviView naviView = NaviViewUtil.findNaviView(activity);
        if (naviView == null) {
            LogUtils.logInfo(TAG, "bindPlaybackControl navView == null");
            return;
        }

        //naviView与playback解绑
        ReplayPlayback.getInstance().release();

        //naviView与navigator解绑
        Navigator.getInstance().unbindNaviView(naviView);
    }

    public static void initNavigator(Context context) {
        // Runs only on the first call; later calls leave the existing initialization untouched.
        if (!Navigator.getInstance().isInitialized()) {
            InfoProvider infoProvider = new InfoProvider(DeviceInfoUtil.getDeviceId(context), new InitManager.DefaultBizInfoProvider());
            // The user id and app version are fixed literals; the app and business ids come from
            // TokenHolder and the version code from BuildConfig.
            infoProvider.setUserId("123456");
            infoProvider.setAppId(TokenHolder.getAppId());
            infoProvider.setBizId(TokenHolder.getBizId());
            infoProvider.setAppVersion("5.7.200.1.4");
            infoProvider.setAppVersionCode(BuildConfig.VERSION_CODE.intValue());
            Navigator.getInstance().init(context, infoProvider);
        }
    }

    public static void stopPlayback() {
        Navigator.getInstance().stopNavigation();
        ReplayPlayback.getInstance().stop3();
        FloatingWindowController.getInstance().release();
    }
}
