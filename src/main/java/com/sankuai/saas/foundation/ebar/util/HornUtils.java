/*
 * Reads scanner settings from the Horn configuration file through HornService and caches the
 * parsed decoder configuration. Both getters call a synchronized check that re-parses the JSON
 * only when the raw string differs from the last one handled. They then fall back to defaults when
 * a part is missing. A parse failure leaves the previous cache and string in place, so the next
 * call retries.
 */
package com.sankuai.saas.foundation.ebar.util;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meituan.android.edfu.mbar.util.DeviceInfoUtils;
import com.meituan.android.edfu.mbar.util.StatisticsUtil;
import com.sankuai.saas.foundation.ebar.decode.common.smooth.StrategyConfig;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Arrays;
import java.util.List;

/**
 * Horn配置管理工具类
 */
public class HornUtils {

    private static final String HORN_CONFIG_FILE_NAME = "empower_scanner_config";

    // 缓存相关变量
    private static List<String> sCachedDecoderList;
    private static StrategyConfig sCachedSmoothConfig;
    private static String sLastConfigStr;

    /**
     * Used when Horn has no value: the decoder list is ["mlkit"] and the smoothing strategy is
     * CONSECUTIVE.
     */
    private static String DEFAULT_E_BAR_DECODER_CONFIG = "{\"decoder\":[\"mlkit\"],\"smoothConfig\":{\"strategy\":\"CONSECUTIVE\"}}";

    public static boolean isEnableEBarLog() {
        return BundlePlatform.getService(HornService.class).getBoolean(HORN_CONFIG_FILE_NAME, "enableEBarLogger", false);
    }

    /**
     * 获取解码器列表
     *
     * @return 解码器名称列表
     */
    public static List<String> getEBarDecoderNameList() {
        checkAndUpdateCache();
        // A missing or empty decoder array yields a new single-element list containing mlkit.
        return sCachedDecoderList != null ? sCachedDecoderList : Arrays.asList(EBarConstants.DECODER_NAME_ML_KIT);
    }

    /**
     * 获取帧平滑配置
     *
     * @return 帧平滑策略配置
     */
    public static StrategyConfig getFrameSmoothConfig() {
        checkAndUpdateCache();
        // A missing smoothConfig yields a new default StrategyConfig on every call.
        return sCachedSmoothConfig != null ? sCachedSmoothConfig : new StrategyConfig();
    }

    /**
     * 检查并更新缓存
     * 只有当配置字符串变化时才重新解析
     */
    private static synchronized void checkAndUpdateCache() {
        // 获取最新的配置字符串
        String configStr = getEBarDecoderConfig();

        // 如果配置没有变化，直接返回
        if (TextUtils.equals(configStr, sLastConfigStr)) {
            return;
        }

        // 更新缓存
        try {
            JSONObject jo = JSON.parseObject(configStr);
            // If parsing yields null, the caches keep their old values, but the string is still
            // recorded below.
            if (jo != null) {
                // 更新解码器列表
                if (jo.containsKey("decoder")) {
                    JSONArray jsonArray = jo.getJSONArray("decoder");
                    if (jsonArray != null && !jsonArray.isEmpty()) {
                        sCachedDecoderList = jsonArray.toJavaList(String.class);
                    } else {
                        sCachedDecoderList = null;
                    }
                } else {
                    sCachedDecoderList = null;
                }

                // 更新平滑配置
                if (jo.containsKey("smoothConfig")) {
                    sCachedSmoothConfig = jo.getObject("smoothConfig", StrategyConfig.class);
                } else {
                    sCachedSmoothConfig = null;
                }
            }

            // 更新最后处理的配置字符串
            sLastConfigStr = configStr;
        } catch (Throwable e) {
            // 记录错误但继续使用之前的缓存
            EBarLog.log("HornUtils", "checkAndUpdateCache error:" + e.getMessage());
        }
    }

    public static boolean checkDeviceExposure() {
        return DeviceInfoUtils.checkDeviceExposure();
    }

    public static String getEBarDecoderConfig() {
        return BundlePlatform.getService(HornService.class).getString(HORN_CONFIG_FILE_NAME, "ebarDecoderConfig", DEFAULT_E_BAR_DECODER_CONFIG);
    }

    public static void initHorn(Context context) {
        StatisticsUtil.initHorn(context);
    }
}
