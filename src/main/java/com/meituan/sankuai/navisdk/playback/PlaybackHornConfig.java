/*
 * Loads the playback switches from the Horn config key mt_navi_playback and writes them into
 * PlaybackConstants. init first applies any cached result right away, then registers a callback
 * that re-applies every later result. Each applied result overwrites all four flags and marks the
 * config as loaded. An empty string or a null parse result leaves the flags as they were.
 */
package com.meituan.sankuai.navisdk.playback;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.andytools.LogUtils;

import java.util.HashMap;

/**
 * @Description 回溯开关horn配置
 */
public class PlaybackHornConfig {

    private static final String TAG = "PlaybackHornConfig";

    private static void applyHornConfig(String hornResultCache) {
        if (TextUtils.isEmpty(hornResultCache)) {
            return;
        }
        HornConfigPlayback result = GsonUtil.fromJson(hornResultCache, HornConfigPlayback.class);
        if (result != null) {
            PlaybackConstants.setHornPlaybackEnabled(result.mtnav_playback_enable);
            PlaybackConstants.setUploadEnabled(result.mtnav_playback_upload_enable);
            PlaybackConstants.setUploadErrorNavEnabled(result.mtnav_playback_upload_error_nav_enable);
            PlaybackConstants.setUploadIgnoreNaviType(result.mtnav_playback_upload_ignore_navi_type);
            PlaybackConstants.markHornConfigLoaded();
        }
    }

    /**
     * 注册Horn服务
     */
    private static void registerHorn(Context appContext) {
        // Without a context nothing is applied or registered, so the flags keep their current
        // values.
        if (appContext == null) {
            LogUtils.logErrorToFile(TAG, "initWithHorn() called with: context = [null]");
            return;
        }

        HornProxy.HornProxyCallBack callBack = new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean success, String hornResultCache) {
                // The success flag is not checked; every result is passed on, and only an empty
                // one is skipped inside applyHornConfig.
                if (NaviLog.isLogEnabled()) {
                    NaviLog.debugWithTag("NAVI_HORN", "horn回溯开关：cache - false result - " + hornResultCache);
                }
                applyHornResult(hornResultCache);

                if (NaviLog.isLogEnabled()) {
                    LogUtils.logInfo(getTag(), "hornResult MT_NAVI_PLAYBACK = [" + hornResultCache + "]");
                }
            }
        };

        String hornResultCache = HornProxy.accessCache("mt_navi_playback");
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("NAVI_HORN", "horn回溯开关：cache - " + true + " result - " + hornResultCache);
        }
        applyHornConfig(hornResultCache);

        // A local test setting puts Horn into debug mode for this key before registration.
        if (SettingStorage.getBooleanSetting("hornTestEnv", false)) {
            HornProxy.debug("mt_navi_playback", true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_PLAYBACK debug == [true]");
            }
        }

        // The registration parameters identify the host app package, the device uuid and the SDK
        // build.
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("packageName", appContext.getPackageName());
        params.put("uuid", DeviceInfoUtil.getUuid(appContext));
        params.put("mtNavVersion", "5.7.200.1.4");
        params.put("mtNavGitCommit", "98f570b");

        HornProxy.register("mt_navi_playback", callBack, params);
    }


    @Keep
    private static class HornConfigPlayback {

        boolean mtnav_playback_enable = false;
        boolean mtnav_playback_upload_enable = false;
        boolean mtnav_playback_upload_error_nav_enable = false;
        boolean mtnav_playback_upload_ignore_navi_type = false;
    }

    /**
     * Package-level entry to the same parse-and-apply path the callback uses.
     */
    static void applyHornResult(String hornResult) {
        applyHornConfig(hornResult);
    }

    static String getTag() {
        return TAG;
    }

    public static void init(Context context) {
        registerHorn(context);
    }

}
