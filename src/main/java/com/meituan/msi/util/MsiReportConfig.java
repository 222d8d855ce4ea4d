/*
 * Holds sampling-related report settings delivered as JSON through a Horn callback and parsed with
 * a lenient Gson into MsiReportHornConfig. A default bean is in place from the start, so getConfig
 * is usable before any update, with both sampling switches on and no white list. register's
 * callback sends updated payloads through updateConfig to parseConfig. parseConfig swaps in a
 * whole new bean only when parsing succeeds.
 */
package com.meituan.msi.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;
import com.meituan.msi.bean.ContainerInfo;

import java.util.List;

/** 获取 msi 通过 horn 下发的上报相关的配置 */
public class MsiReportConfig {
    private static final String hornKey = "msi_dynamic_sampling_config";

    private static MsiReportHornConfig config = new MsiReportHornConfig();

    private static final Gson gson = new GsonBuilder().setLenient().create();

    /** msi 通过 horn 下发的动态上报配置 */
    public static class MsiReportHornConfig {
        @SerializedName("enableDynamicSampling")
        public boolean enableDynamicSampling = true;
        /** 是否对API过程上报进行采样的开关 */
        @SerializedName("enableSamplingAPI")
        public boolean enableSamplingAPI = true;

        /** 业务采样白名单 */
        @SerializedName("bizSamplingWhiteList")
        public List<String> bizSamplingWhiteList;

        /**
         * Compares each white-list entry with the container's containerVersion by exact equality.
         * A null container or an absent list gives false.
         */
        public boolean isInSamplingWhiteList(ContainerInfo containerInfo) {
            if (containerInfo == null) {
                return false;
            }
            String containerVersion = containerInfo.containerVersion;
            if (bizSamplingWhiteList != null) {
                for (String bizCode : bizSamplingWhiteList) {
                    if (bizCode.equals(containerVersion)) {
                        return true;
                    }
                }
            }
            return false;
        }

        public boolean isSamplingAPIEnabled() {
            return enableSamplingAPI;
        }

        public boolean isDynamicSamplingEnabled() {
            return enableDynamicSampling;
        }
    }

    private static void parseConfig(String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        MsiReportHornConfig configBean = null;
        try {
            // Empty, malformed or JSON-null payloads leave the current bean in place. Keys the
            // payload omits keep their initializer defaults.
            configBean = gson.fromJson(str, MsiReportHornConfig.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (configBean != null) {
            synchronized (MsiReportHornConfig.class) {
                config = configBean;
            }
        }
    }

    static void updateConfig(String str) {
        parseConfig(str);
    }

    /**
     * An update replaces the instance, so read it once when several values must agree.
     */
    public static MsiReportHornConfig getConfig() {
        return config;
    }

    public static void register() {
        Horn.register(
                hornKey,
                new HornCallback() {
                    @Override
                    public void onChanged(boolean b, String s) {
                        // Only callbacks with shouldUpdate true reach the parser.
                        if (b) MsiReportConfig.updateConfig(s);
                    }
                });
    }
}
