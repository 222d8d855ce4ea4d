/*
 * Loads the log settings from a remote config key and installs them into the shared BaseConfig
 * that LogManager reads on every call. On init the cached value is applied at once, then a
 * callback is registered so each later successful, non-empty change replaces the config again.
 * Content that does not parse into a NaviLogConfig leaves the previous config in place. A
 * persisted test environment flag turns on debug mode for the key and extra logging of raw
 * content.
 */
package com.meituan.sankuai.navisdk.log.common;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.base.NaviLogConfig;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;
import com.meituan.sankuai.navisdk.logic.BuildConfig;
import com.meituan.sankuai.navisdk.setting.SettingStorage;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.utils.DeviceInfoUtil;
import com.meituan.sankuai.navisdk.utils.GsonUtil;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.andytools.LogUtils;

import java.util.HashMap;

/**
 * 云控管理Manager，用于初始化和获取Log相关的云控
 */
public class LogCloudConfigManager {
    private final static String TAG = "LogCloudConfigManager";
    /**
     * Log Manager上下文
     */
    @NonNull
    private final ILogManagerContext logManagerContext;
    /**
     * Log Horn云控Key
     */
    public final static String CLOUD_CONFIG_KEY = "mt_navi_log";


    /**
     * @param logManagerContext LogManager上下文
     */
    public LogCloudConfigManager(@NonNull final ILogManagerContext logManagerContext) {
        this.logManagerContext = logManagerContext;
    }

    public void init() {
        registerHornConfig(logManagerContext.getContext());
    }

    /**
     * 监听云控Horn的变更
     *
     * @param context 应用context
     */
    private void registerHornConfig(final Context context) {
        // Debug mode is switched on before the cached value is read and the callback is
        // registered.
        if (isHornTestEnv()) {
            HornProxy.debug(CLOUD_CONFIG_KEY, true);

            if (NaviLog.isLogEnabled()) {
                LogUtils.logInfo(TAG, "hornResult MT_NAVI_LOG debug == [true]");
            }

            Statistic.ofString("hornResult debug:", "true").logWithLevel(CLOUD_CONFIG_KEY, 2);
        }

        // The package name, device uuid and a fixed SDK version string go with the registration as
        // custom parameters.
        HashMap<String, Object> params = new HashMap<>();
        fillHornParams(context, params);

        // Applying the cached value first gives a config before any change notification arrives.
        final String hornContent = HornProxy.accessCache(CLOUD_CONFIG_KEY);
        applyConfig(hornContent);

        HornProxy.register(CLOUD_CONFIG_KEY, new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean b, String s) {
                final String value = s;
                // Failed fetches and empty payloads are ignored, so the last good config is kept.
                if (!b) {
                    return;
                }
                if (TextUtils.isEmpty(value)) {
                    return;
                }

                applyConfig(value);

                if (NaviLog.isLogEnabled()) {
                    LogUtils.logInfo(LogCloudConfigManager.TAG, "hornResult MT_NAVI_LOG = [" + value + "]");
                }

                // The applied value is recorded twice, once as a persisted statistic and once as
                // an entry log.
                Statistic.ofString("hornResult:", "[" + value + "]").logAndPersist(CLOUD_CONFIG_KEY, 2);
                Statistic.newEntity().putString("hornResult:", "[" + value + "]").logEntry(CLOUD_CONFIG_KEY);
            }
        }, params);
    }

    /**
     * @param context 应用context
     * @param params  添加云控解析的自定义参数
     */
    private void fillHornParams(final Context context, HashMap<String, Object> params) {
        params.put("packageName", context.getPackageName());
        params.put("uuid", DeviceInfoUtil.getUuid(context));
        params.put("naviversion", "5.7.200.1.4");
    }

    /**
     * @return 是否为Horn云控测试环境
     */
    private boolean isHornTestEnv() {
        // When the build sequence is 3 the flag is written as true and stays persisted; otherwise
        // the stored value is returned, defaulting to false.
        if (BuildConfig.BUILD_SEQUENCE == 3) {
            SettingStorage.setBooleanSetting("hornTestEnv", true);
        }
        return SettingStorage.getBooleanSetting("hornTestEnv", false);
    }

    /**
     * 应用Horn云控
     *
     * @param content Horn拉下来的Json String
     */
    private void applyConfig(String content) {
        if (isHornTestEnv()) {
            Log.d("LogHorn", "LogHorn:" + content);
        }

        NaviLogConfig naviLogConfig = GsonUtil.fromJson(content, NaviLogConfig.class);

        // A null result from parsing, such as unparseable content, leaves BaseConfig unchanged.
        if (naviLogConfig == null) {
            return;
        }

        BaseConfig.getInstance().setLogConfig(naviLogConfig);
    }
}
