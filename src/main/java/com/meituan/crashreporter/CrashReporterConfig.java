/*
 * Abstract settings object that a host app subclasses to feed CrashReporter. Each method returns a
 * default that a subclass may override: empty strings, null for several deprecated identifiers,
 * reporting enabled, and KOOM and Logan disabled. CrashReporter.init reads isEnable, isKoomEnable
 * and shouldReportInCurrentProcess to decide which components start.
 */
package com.meituan.crashreporter;

import android.text.TextUtils;

import com.meituan.crashreporter.crash.CrashReportStrategy;
import com.meituan.snare.SnareConfig;

import java.util.HashMap;
import java.util.Map;

public abstract class CrashReporterConfig {

    /**
     * Keys of the map returned by url(), with one report address per key.
     */
    public static final int NET_THING_KEY = 0;
    public static final int NET_HUMAN_KEY = 1;

    /**
     * 是否i18n
     */
    public boolean i18n() {
        return false;
    }

    public String region() {
        return "";
    }

    /**
     * 默认值为空
     */
    public String cityId() {
        return "";
    }

    /**
     * 进程名称
     */
    public String getProcessName() {
        return "";
    }

    /**
     * 渠道
     */
    @Deprecated
    public String getChannel() {
        return "";
    }

    /**
     * app version
     */
    @Deprecated
    public String getAppVersion() {
        return "";
    }

    /**
     * apk版本号
     */
    @Deprecated
    public String getBuildVersion() {
        return "";
    }

    @Deprecated
    public String getAppName() {
        return null;
    }

    @Deprecated
    public String getToken() {
        return null;
    }

    /**
     * @deprecated
     */
    @Deprecated
    public String getUuid() {
        return null;
    }

    @Deprecated
    public long getCityId() {
        return -1;
    }

    @Deprecated
    public String getCityName() {
        return "";
    }

    public String getUserId() {
        return "";
    }

    /**
     * dfpId
     */
    public String getDfpId() {
        return "";
    }

    /**
     * 过程监控公共字段
     */
    public String getCrashOption() {
        return "";
    }

    /**
     * Snare相关的配置项
     */
    public SnareConfig getSnareConfig() {
        // A new SnareConfig is built on each call.
        return new SnareConfig();
    }

    /**
     * 是否忽略FinalizeTimeoutException
     */
    public boolean isIgnoreFinalizeTimeoutException() {
        return true;
    }

    /**
     * @param key 请求唯一标示
     * @return 上报url, NET_THING_KEY和NET_HUMAN_KEY各对应一个上报地址
     */
    public Map<Integer, String> url(String key) {
        // Builds a fresh map on each call, so callers may change it without affecting later
        // results.
        HashMap<Integer, String> urlMap = new HashMap<>();
        urlMap.put(NET_THING_KEY, "c1.d.thing-report.example/perf/crash/");
        urlMap.put(NET_HUMAN_KEY, "c1.d.human-report.example/perf/crash/");
        return urlMap;
    }

    /**
     * apk hash
     *
     * @return apk hash
     */
    @Deprecated
    public String getApkHash() {
        return "";
    }

    /**
     * 飞行记录上传时的appname
     *
     * @return 默认为getAppName()
     */
    public String getAppNameForFlashBack() {
        // Defaults to getAppName, which is null unless overridden.
        return getAppName();
    }

    public CrashReportStrategy getCrashReportStrategy() {
        // The default strategy reports every crash, caught or not.
        return new CrashReportStrategy() {
            @Override
            public boolean needReport(String crashId, boolean isCatch) {
                return true;
            }
        };
    }

    /**
     * phi脱敏处理
     */
    public String desensitizePrivateInfo(String log, int logType) {
        // Null or empty input is returned unchanged. So is anything shorter than 11 characters,
        // the shortest length the pattern can match.
        if (!TextUtils.isEmpty(log)) {
            if (log.length() >= 11) {
                // Keeps the first three digits, then the last three digits plus a final digit or
                // X, and masks the middle with four asterisks. For example, 12345678901 splits as
                // 123, 4567, 890 and 1, and becomes 123****8901. An 18-character ID matches with
                // an 11-digit middle. replaceAll masks every match in the log.
                return log.replaceAll("(\\d{3})(\\d{9,12}|\\d{4})(\\d{3})(\\d|X)", "$1****$3$4");
            }
        }
        return log;
    }

    /**
     * 默认开启
     */
    public boolean isEnable() {
        return true;
    }

    public boolean isLoganEnable() {
        return false;
    }

    /**
     * When false, CrashReporter.init starts Snare instead of regular reporting in this process.
     */
    public boolean shouldReportInCurrentProcess() {
        return true;
    }

    public boolean isKoomEnable() {
        return false;
    }
}
