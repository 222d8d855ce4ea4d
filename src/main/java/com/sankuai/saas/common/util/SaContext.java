/*
 * Holds process-wide app context state: a single SaConfig installed by init, plus runtime
 * overrides for stage, version code and name, uuid and custom parameters. Getters that read the
 * config pass it through Preconditions.requireNonNull first, so they belong after init. isBeta,
 * isProduction, isDebugMode, getParamOrDefault and getAllParams also handle a null config.
 * setStage, setVersionCode and setVersionName only take effect while the config's mode is 1, and
 * the getEffective methods prefer those overrides over the config values. Device fields are read
 * from Build lazily and cached.
 */
package com.sankuai.saas.common.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.Constants;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 关于本地和上下文相关的工具类
 */
public final class SaContext {

    /**
     * Installed by init and then shared by every config-backed getter; while it is null, the
     * process counts as production.
     */
    @SuppressLint("StaticFieldLeak")
    private static SaConfig config;

    /**
     * Stays 3 unless a config with mode 1 supplies another value through init or setStage.
     */
    private static volatile int stage = 3;

    /**
     * Cached after the first non-empty read; an empty value is read again from Build on the next
     * call.
     */
    private static volatile String serialNumber;
    private static volatile String deviceModel;

    /**
     * Set through setUuid and read without locking; it may be null or empty until it is set.
     */
    private static final AtomicReference<String> uuid = new AtomicReference<>();

    /**
     * Set before the empty-uuid report is sent, so later calls in this process skip the report,
     * even if obtaining the message failed.
     */
    private static volatile boolean emptyUuidReported = false;

    /**
     * 动态配置的versionCode
     */
    private static volatile int versionCode = -1;
    /**
     * 动态配置的versionName
     */
    private static volatile String versionName;

    /**
     * 当前上下文中的自定义参数
     */
    private static final Map<String, String> customParams = new HashMap<>();

    /**
     * 动态配置环境
     */
    public static void setStage(int stage) {
        // Ignored outside beta, including before init, so production builds keep the default
        // stage.
        if (isBeta()) {
            SaContext.stage = stage;
        }
    }

    public static void setVersionCode(int code) {
        // Non-positive codes are ignored, so -1 keeps meaning "no override"; see
        // getEffectiveVersionCode.
        if (isBeta() && code > 0) {
            SaContext.versionCode = code;
        }
    }

    public static void setVersionName(String name) {
        if (isBeta() && !TextUtils.isEmpty(name)) {
            SaContext.versionName = name;
        }
    }

    /**
     * Reads the same config field as getVersionCode.
     */
    @Deprecated
    public static int getLegacyVersionCode() {
        Preconditions.requireNonNull(config);
        return config.appIdDp;
    }

    public static int getVersionCode() {
        Preconditions.requireNonNull(config);
        return config.appIdDp;
    }

    public static String getAppId() {
        Preconditions.requireNonNull(config);
        return config.appIdMt;
    }

    /**
     * @return appName
     */
    public static String getAppKey() {
        Preconditions.requireNonNull(config);
        return config.appName;
    }

    /**
     * @return debug or release
     */
    public static String getAppSecret() {
        Preconditions.requireNonNull(config);
        return config.buildType;
    }

    /**
     * @return 渠道名
     */
    public static String getBuildType() {
        Preconditions.requireNonNull(config);
        return config.channel;
    }

    public static Context getContext() {
        Preconditions.requireNonNull(config);
        return config.context;
    }

    /**
     * @return 设备序列号
     */
    public static String getSerialNumber() {
        if (TextUtils.isEmpty(serialNumber)) {
            serialNumber = Build.SERIAL;
        }
        return serialNumber;
    }

    /**
     * @return 设备型号
     */
    public static String getDeviceModel() {
        if (TextUtils.isEmpty(deviceModel)) {
            // Brand and model are joined by one space, e.g. brand "Foo" and model "X1" give "Foo
            // X1".
            deviceModel = Build.BRAND + " " + Build.MODEL;
        }

        return deviceModel;
    }

    /**
     * flavor渠道信息
     */
    public static String getAppChannel() {
        Preconditions.requireNonNull(config);
        return config.flavor;
    }

    @NonNull
    public static String getAppName() {
        Preconditions.requireNonNull(config);
        return config.scheme;
    }

    /**
     * 获取用户标识，如果没有上报异常
     */
    public static String getUuidAndReportIfEmpty() {
        String u = uuid.get();
        // Reports only in production, which includes having no config, only when the uuid is null
        // or empty, and only while the flag is unset; the uuid is returned either way, so callers
        // can still get null or empty.
        if (TextUtils.isEmpty(u) && isProduction() && !emptyUuidReported) {
            emptyUuidReported = true;
            final CodeLogService logService = BundlePlatform.getService(CodeLogService.class);
            IMessage message = logService.obtainMessage();

            // A null message skips the report, but the flag is already set, so no later attempt is
            // made.
            if (message != null) {
                message.setScene("util").setModule("empty_uuid").setEvent("empty_uuid");
                logService.report(message);
            }
        }

        return u;
    }

    /**
     * 获取实际有效的版本号
     */
    public static int getEffectiveVersionCode() {
        // A non-positive value means no override was accepted; e.g. the default -1 falls back to
        // config.versionCode, while a beta call to setVersionCode(120) makes this return 120.
        if (versionCode <= 0) {
            Preconditions.requireNonNull(config);
            return config.versionCode;
        }

        return versionCode;
    }

    /**
     * 获取实际有效的版本名
     */
    public static String getEffectiveVersionName() {
        // A null or empty versionName means there is no beta override, so the config value is
        // used.
        if (TextUtils.isEmpty(versionName)) {
            Preconditions.requireNonNull(config);
            return config.versionName;
        }

        return versionName;
    }

    /**
     * 获取 param
     */
    public static String getParamOrDefault(@NonNull String key, String d) {
        // Lookup order is config extras, then custom params, then d; containsKey is used, so a key
        // mapped to null in either map returns null rather than d.
        if (config != null && config.extras.containsKey(key)) {
            return config.extras.get(key);
        }

        if (customParams.containsKey(key)) {
            return customParams.get(key);
        }

        return d;
    }

    /**
     * @return 所有已设定的参数
     */
    @NonNull
    public static Map<String, String> getAllParams() {
        // The copy starts from the custom params so that the extras put in last win on duplicate
        // keys; the returned map is new, so changing it leaves both sources unchanged.
        Map<String, String> all = new HashMap<>(customParams);
        if (config != null) {
            // 外界配置优先级更高，最后放入
            all.putAll(config.extras);
        }
        return all;
    }

    /**
     * 初始化，不能重复初始化
     */
    public static void init(SaConfig saConfig) {
        // The precondition that config is still null runs before assignment; config must be set
        // before setStage so that isBeta can read its mode.
        Preconditions.requireNullWithMessage(config, "u have been init SaContext");
        config = saConfig;
        setStage(config.stage);
    }

    public static void setUuid(String u) {
        uuid.set(u);
    }

    /**
     * 外界可以动态配置自定义参数
     */
    public static void addParam(@NonNull String key, @NonNull String value) {
        // A key already present in the config extras stays shadowed by them in getParamOrDefault
        // and getAllParams.
        customParams.put(key, value);
    }

    /**
     * @return 测试/生产环境中，性能监控的数据在平台上的应用名
     */
    public static String getPerfAppName() {
        // The choice follows isBeta, so the production constants are used before init.
        if (isBeta()) {
            return Constants.PERF_APP_NAME_BETA;
        } else {
            // 默认是生产环境 prod
            return Constants.PERF_APP_NAME_PRODUCTION;
        }
    }

    /**
     * @return 测试/生产环境中，性能监控的应用token
     */
    public static String getPerfAppToken() {
        if (isBeta()) {
            return Constants.PERF_APP_TOKEN_BETA;
        } else {
            // 默认是生产环境 prod
            return Constants.PERF_APP_TOKEN_PRODUCTION;
        }
    }

    public static int getStage() {
        return stage;
    }

    @Nullable
    public static String getUuid() {
        return uuid.get();
    }

    @Nullable
    public static String getParam(@NonNull String key) {
        return getParamOrDefault(key, null);
    }

    /**
     * 是否为预览环境
     */
    public static boolean isBeta() {
        // isBeta and isProduction are exact complements: a null config or any mode other than 1
        // counts as production.
        return config != null && config.mode == 1;
    }

    /**
     * 是否线上的生产环境
     */
    public static boolean isProduction() {
        return config == null || config.mode != 1;
    }

    /**
     * @return 是否是调试模式
     */
    public static boolean isDebugMode() {
        // False before init.
        return config != null && config.strict;
    }
}
