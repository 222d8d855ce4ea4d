/*
 * Applies remote configuration JSON strings to the image library. Each apply method parses its
 * string with Gson into a params class whose field initializers act as defaults for absent keys.
 * It then either updates the running environment, writes values to the storage center, or adjusts
 * monitoring. Any exception, including one caused by a null parse result, is caught and logged
 * under that method's config key. The class also keeps the current uuid and builds the parameter
 * map sent with one registration.
 */
package com.dianping.imagemanager.utils;

import androidx.annotation.Keep;

import com.dianping.imagemanager.base.DPImageEnvironment;
import com.dianping.imagemanager.utils.monitor.BaseMonitorConfig;
import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.HashMap;
import java.util.Map;

public class DynamicConfigHelper {
    /**
     * A single shared Gson instance serves all three parsers.
     */
    private static Gson gson = new Gson();

    private static String[] noSamplingList;
    /**
     * Set by setUuid; within this class it is read only by buildUuidParams.
     */
    private static String uuid;

    // mtuuid相关参数
    public static Map<String, Object> buildUuidParams() {
        // A fresh map is built on each call, so a map handed out earlier keeps the uuid of that
        // moment. A null uuid is sent as the string "null".
        Map<String, Object> params = new HashMap<>();
        params.put("id",  uuid == null ? "null" : uuid);
        return params;
    }

    public static void setUuid(String uuid) {
        DynamicConfigHelper.uuid = uuid;
        // Besides keeping the value here, the uuid is forwarded to DPImageEnvironment.
        DPImageEnvironment.getInstance().updateUuid(uuid);
    }


    // 立即生效的配置参数
    public static void applyImmediately(String jsonStr) {
        try {
            // An empty or "null" JSON string makes Gson return null. The field access below then
            // throws into the catch block, leaving the environment unchanged.
            ApplyImmediatelyParams params = gson.fromJson(jsonStr, ApplyImmediatelyParams.class);
            int mtDownloadChannel = params.mtDownloadChannel;
            CodeLogUtils.logInfo(DPImageEnvironment.class, "downloadChannel = " + mtDownloadChannel);
            int urlTransformFlag = params.urlTransformFlag;
            CodeLogUtils.logInfo(DPImageEnvironment.class, "urlTransformFlag = " + urlTransformFlag);

            // Both values take effect in the running environment at once. Only downloadChannel is
            // also persisted; urlTransformFlag is not.
            DPImageEnvironment.getInstance().downloadChannel = params.mtDownloadChannel;
            DPImageEnvironment.getInstance().urlTransformFlag = params.urlTransformFlag;

            DPImageEnvironment.getInstance().getStorageCenter().setInteger("downloadChannel", params.mtDownloadChannel);
        } catch (Exception e) {
            CodeLogUtils.logError(DynamicConfigHelper.class, "dpimageview_apply_immediately", e.getMessage());
        }
    }

    public static Map<String, Object> getApplyImmediatelyExtras() {
        // Supplies null as the extras argument for the apply-immediately registration.
        return null;
    }

    @Keep
    static class ApplyImmediatelyParams {
        /**
         * The initializers survive parsing because Gson builds this class through its no-argument
         * constructor. A payload that carries only one key therefore keeps the other default.
         */
        int urlTransformFlag = 4;
        int mtDownloadChannel = 0;
    }


    // 下次启动时生效的配置参数
    public static void applyOnNextInit(String jsonStr) {
        try {
            ApplyOnNextInitParams params = gson.fromJson(jsonStr, ApplyOnNextInitParams.class);
            // This method only writes values to storage and changes no running component. A
            // payload that omits a key writes that key's default, overwriting any earlier stored
            // value.
            CIPStorageCenter storageCenter = DPImageEnvironment.getInstance().getStorageCenter();
            storageCenter.setInteger("altmanThreadNum", params.altmanThreadNum);
            storageCenter.setInteger("lruSizeDenominator", params.lruSizeDenominator);
            storageCenter.setBoolean("monitorExternalStorageAvailable", params.monitorExternalStorageAvailable);
            storageCenter.setBoolean("monitorMaxTextureSize", params.monitorMaxTextureSize);
            storageCenter.setBoolean("monitorAltmanThreadNum", params.monitorAltmanThreadNum);
            storageCenter.setInteger("altmanNetworkConnectTimeout", params.altmanNetworkConnectTimeout);
            storageCenter.setInteger("altmanNetworkReadTimeout", params.altmanNetworkReadTimeout);
            storageCenter.setBoolean("dnsIPv4First", params.dnsIPv4First);
            storageCenter.setBoolean("useHttpDns", params.useHttpDns);
            storageCenter.setBoolean("useCdnRecovery", params.useCdnRecovery);
            storageCenter.setBoolean("staticTunnelDnsIPv4First", params.staticTunnelDnsIPv4First);
            storageCenter.setInteger("staticTunnelNetworkConnectTimeout", params.staticTunnelNetworkConnectTimeout);
            storageCenter.setInteger("staticTunnelNetworkReadTimeout", params.staticTunnelNetworkReadTimeout);
            storageCenter.setInteger("staticTunnelThreadNum", params.staticTunnelThreadNum);
            storageCenter.setBoolean("monitorStaticTunnelThreadNum", params.monitorStaticTunnelThreadNum);
            storageCenter.setInteger("localLoaderCoreThreadNum", params.localLoaderCoreThreadNum);
            storageCenter.setInteger("localLoaderMaxThreadNum", params.localLoaderMaxThreadNum);
        } catch (Exception e) {
            CodeLogUtils.logError(DynamicConfigHelper.class, "dpimageview_apply_on_next_init", e.getMessage());
        }
    }

    @Keep
    static class ApplyOnNextInitParams {
        // 是否开启sd状态监控
        boolean monitorExternalStorageAvailable = false;

        // 是否开启最大纹理尺寸监控
        boolean monitorMaxTextureSize = false;

        // lru大小分母
        int lruSizeDenominator = 32;

        // altman线程数
        int altmanThreadNum = 4;
        // 是否开启altman线程数监控
        boolean monitorAltmanThreadNum = false;
        // altman网络库连接超时
        int altmanNetworkConnectTimeout = 15000;
        // altman网络库读取数据超时
        int altmanNetworkReadTimeout = 15000;
        // altman网络库 域名解析是否优先IPv4
        boolean dnsIPv4First = false;
        // altman网络库 httpdns开关状态
        boolean useHttpDns = true;
        // altman网络库 cdn挽回机制是否开启
        boolean useCdnRecovery = true;

        // 静态资源线程数
        int staticTunnelThreadNum = 16;
        // 静态资源connect超时
        int staticTunnelNetworkConnectTimeout = 15000;
        // 静态资源read超时
        int staticTunnelNetworkReadTimeout = 15000;
        // 静态资源 域名解析是否优先IPv4
        boolean staticTunnelDnsIPv4First = false;
        // 是否开启静态资源线程数监控
        boolean monitorStaticTunnelThreadNum = false;

        // 本地加载核心线程数
        int localLoaderCoreThreadNum = -1;
        // 本地加载最大线程数
        int localLoaderMaxThreadNum = -1;
    }

    public static void applyPicMonitor(String jsonStr) {
        try {
            PicMonitorParams params = gson.fromJson(jsonStr, PicMonitorParams.class);

            // The list replaces the previous one as a whole; a payload without the key resets it
            // to an empty array.
            noSamplingList = params.noSamplingList;

            // The size limits are parsed and logged here but not stored.
            int absoluteSizeLimit = params.absoluteSizeLimit;
            int staticImageFileSizeLimit = params.staticImageFileSizeLimit;
            CodeLogUtils.logInfo(DynamicConfigHelper.class, "absoluteSizeLimit = " + absoluteSizeLimit + " staticImageFileSizeLimit = " + staticImageFileSizeLimit);

            int animatedImageFileSizeLimit = params.animatedImageFileSizeLimit;
            int relativeSizeUpperLimitMultiplier = params.relativeSizeUpperLimitMultiplier;
            CodeLogUtils.logInfo(DynamicConfigHelper.class, "animatedImageFileSizeLimit = " + animatedImageFileSizeLimit + " relativeSizeUpperLimitMultiplier = " + relativeSizeUpperLimitMultiplier);

            int mtMonitorSampleRate = params.mtMonitorSampleRate;
            // The rate is applied only inside 1..100. Values such as 0, -5 or 150 are ignored, and
            // the previous rate stays.
            if (mtMonitorSampleRate > 0 && mtMonitorSampleRate <= 100) {
                BaseMonitorConfig.getInstance().setSampleRate(params.mtMonitorSampleRate);
            }

        } catch (Exception e) {
            CodeLogUtils.logError(DynamicConfigHelper.class, "dpimageview_picmonitor", e.getMessage());
        }
    }

    public static Map<String, Object> getPicMonitorExtras() {
        // Supplies null as the extras argument for the picmonitor registration.
        return null;
    }

    @Keep
    static class PicMonitorParams {
        // dpimageview_picmonitor 指标监控相关配置

        int absoluteSizeLimit = 1441;
        int staticImageFileSizeLimit = 300; // 静态图文件大小上限
        int animatedImageFileSizeLimit = 500; // 动图文件大小上限
        int relativeSizeUpperLimitMultiplier = 3;
        String[] noSamplingList = new String[0]; // 不需要被采样的上报图片列表
        int mtMonitorSampleRate = 1; // 监控采样率，取值 1~100 时生效
    }
}
