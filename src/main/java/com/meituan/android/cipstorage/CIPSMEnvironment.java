/*
 * Holds the settings that are passed to CIPSMetricsContext.init: reporter, metrics switch, runtime
 * and strategy controller. It also keeps a process-wide strategy name. Builder fills in one
 * instance, and init builds a second one with defaults in place of a null reporter or runtime.
 */
package com.meituan.android.cipstorage;

import android.content.Context;
import android.text.TextUtils;

import com.meituan.android.cipstorage.utils.Logger;

/**
 * CIPStorage环境配置类
 * 用于设置CIPStorage的全局配置，包括上报器、运行时等
 * 
 */
public class CIPSMEnvironment {

    private static final String TAG = "CIPSMEnvironment";
    private static final String DEFAULT_NAME = "cips_strategy_mt";
    /**
     * Static, so it is shared by every instance and builder; the last value written wins.
     */
    private static String customName;
    // 上报器
    ICIPReporter reporter = CIPSMetricsContext.reporter;
    // 是否启用上报
    boolean metricsEnabled = CIPSMetricsContext.enabled;
    ICIPSStrategyController strategyController;
    // 运行时
    ICIPRuntime runtime = CIPSMetricsContext.runtime;

    static String getCustomName() {
        return customName;
    }

    static String setCustomName(String custom) {
        return customName = custom;
    }

    public static String getStrategyName() {
        return TextUtils.isEmpty(customName) ? DEFAULT_NAME : customName;
    }


    /**
     * CIPSMEnvironment的构造器
     */
    public static final class Builder {


        private final CIPSMEnvironment environment;

        public Builder() {
            environment = new CIPSMEnvironment();
        }

        /**
         * 构建CIPSMEnvironment对象
         */
        public CIPSMEnvironment build() {
            // Only null is replaced here; an empty string is left as it is, and getStrategyName
            // treats it as the default.
            if (getCustomName() == null) {
                setCustomName(DEFAULT_NAME);
            }
            return environment;
        }

        /**
         * 设置是否启用上报
         */
        public Builder setMetricsEnabled(boolean metricsEnabled) {
            environment.metricsEnabled = metricsEnabled;
            return this;
        }

        /**
         * 设置上报器
         */
        public Builder setReporter(ICIPReporter reporter) {
            environment.reporter = reporter;
            return this;
        }

        /**
         * 设置运行时
         */
        public Builder setRuntime(ICIPRuntime runtime) {
            environment.runtime = runtime;
            return this;
        }

        public Builder setStrategyController(ICIPSStrategyController strategyController) {
            environment.strategyController = strategyController;
            return this;
        }

        /**
         * 设置自定义名称
         */
        public Builder setCustomName(String customName) {
            // Writes the shared static at once, before build is called, so it changes the name
            // even if build never runs.
            CIPSMEnvironment.setCustomName(customName);
            return this;
        }
    }

    // 初始化CIPStorage
    public void init(Context appContext) {
        // The strategy controller passed on is always the CIPSStrategyController singleton bound
        // to appContext, and this instance's strategyController field is not read.
        CIPSMetricsContext.init(appContext, new Builder().setReporter(reporter == null ? new CIPSReporter() : reporter).setMetricsEnabled(metricsEnabled).setStrategyController(CIPSStrategyController.getInstance().withContext(appContext)).setRuntime(runtime == null ? new DefaultCIPRuntime() : runtime).build());
        Logger.getInstance().logJoined(TAG, "init");
    }
}
