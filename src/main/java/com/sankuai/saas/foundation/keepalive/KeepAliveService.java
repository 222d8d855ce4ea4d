package com.sankuai.saas.foundation.keepalive;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.service.annotation.DefBoolean;

/**
 * The package-name overloads require a non-empty name. The no-argument forms use the current
 * application's package.
 */
public interface KeepAliveService {

    /**
     * The id of the init task that KeepAliveActivator registers.
     */
    String KEEP_ALIVE_INIT_TASK = "KEEP_ALIVE_INIT_TASK";

    /**
     * 判断应用程序是否已忽略电池优化，当前应用程序名称
     *
     * @return true：已忽略；false：未忽略
     */
    @DefBoolean
    boolean isIgnoringBatteryOptimizations();

    /**
     * 判断应用程序是否已忽略电池优化
     *
     * @param packageName 当前应用程序包名
     * @return true：已忽略；false：未忽略
     */
    @DefBoolean
    boolean isIgnoringBatteryOptimizations(@NonNull String packageName);

    /**
     * 要求用户忽略电池优化，当前应用程序名称
     */
    void requestIgnoringBatteryOptimizations();

    /**
     * 要求用户忽略电池优化
     *
     * @param packageName 当前应用程序包名
     */
    void requestIgnoringBatteryOptimizations(@NonNull String packageName);

    /**
     * 判断设备是否处于空闲模式
     *
     * @return true：是；false：否
     */
    @DefBoolean
    boolean isIdle();

    /**
     * 判断设备是否处于轻量空闲模式
     *
     * @return true：是；false：否
     */
    @DefBoolean
    boolean isLightIdle();

    /**
     * 停止常驻服务
     */
    void stopResidentService();
}
