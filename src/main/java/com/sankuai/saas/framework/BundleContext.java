/*
 * Global static holder for the single BundleConfig, set once by init and read through static
 * accessors. getContext and getDefaultScheme fail if init has not run. The flag queries fall back
 * to release behaviour instead: debug and strict false, logging on.
 */
package com.sankuai.saas.framework;

import android.annotation.SuppressLint;
import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.Preconditions;

/**
 * {@link BundleContext} 用于配置组件化框架的配置信息，是全局共享的数据
 * 该类所需要的数据必须在修改在程序启动的时候完成，不推荐在程序的运行的时候进行修改
 */
public final class BundleContext {

    /**
     * 静态的 BundleConfig 对象
     */
    @SuppressLint("")
    private static BundleConfig config;

    /**
     * 获取程序的上下文
     */
    @NonNull
    public static Context getContext() {
        // Throws instead of returning null before init, which keeps the NonNull contract.
        Preconditions.requireNonNullWithMessage(config, "the bundle config haven't set");
        return config.getContext();
    }

    /**
     * 获取默认的 {@link android.net.Uri.Builder#scheme(String)}
     */
    @NonNull
    public static String getDefaultScheme() {
        Preconditions.requireNonNullWithMessage(config, "the bundle config haven't set");
        return config.getDefaultScheme();
    }

    /**
     * 配置 {@link BundleContext} 的静态配置类 {@link BundleConfig}
     * <b>BundleConfig 必须设置，并且只能设置一次</b>
     *
     * @param config BundleConfig
     */
    public static void init(@NonNull BundleConfig config) {
        // A second init fails, so the configuration cannot be replaced once it is set.
        Preconditions.requireNullWithMessage(BundleContext.config, "the bundle config have been set!");
        BundleContext.config = config;
    }

    /**
     * 是否是严格模式
     */
    public static boolean isStrict() {
        // Before init, strict mode reads as off.
        return config != null && config.isStrict();
    }

    /**
     * 是否是debug版本
     */
    public static boolean isDebug() {
        return config != null && config.isDebug();
    }

    /**
     * 是否是release版本
     */
    public static boolean isRelease() {
        // Before init, isDebug is false and isRelease is true, so the two always return opposite
        // values.
        return config == null || !config.isDebug();
    }

    /**
     * 是否开启了组件化框架的 log
     * @return true：开启了；false：关闭了
     */
    public static boolean isLogEnabled() {
        // Logging counts as on until a config is set.
        return config == null || config.isLogEnabled();
    }
}
