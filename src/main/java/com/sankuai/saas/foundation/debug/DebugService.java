/*
 * Declares the debug bundle's service contract: showing and hiding the debug entrances, rewriting
 * URLs for a test lane, and reporting the mock, keep-alive and push-domain switches. The two
 * string constants name init tasks, and OVERRIDE_ENV_TASK carries the same value as the task name
 * DebugActivator registers.
 */
package com.sankuai.saas.foundation.debug;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.service.annotation.DefBoolean;
import com.sankuai.saas.framework.service.annotation.DefParameter;
import com.sankuai.saas.framework.service.annotation.DefString;

public interface DebugService {

    String OVERRIDE_ENV_TASK = "OVERRIDE_ENV_TASK";
    String MEMORY_LEAK_INIT_TASK = "MEMORY_LEAK_INIT_TASK";


    /**
     * 显示调试入口
     */
    void showDebugEntrance();

    /**
     * 移除调试入口
     */
    void hideDebugEntrance();

    /**
     * 按测试环境替换URL
     *
     * @param origin 原来的URL
     * @return 替换环境后的URL
     */
    @DefParameter(0)
    String replaceLaneUrl(@NonNull String origin);

    /**
     * 获取是否使用mock APP业务接口
     *
     * @return 是否需要拦截接口，默认不拦截
     */
    @DefBoolean
    boolean enableAppMock();

    /**
     * 获取mock接口使用的域名账号
     *
     * @return 域名账号
     */
    @DefString
    @Nullable
    String getAppMockDomainAccount();

    /**
     * 是否使用长连推送测试域名
     */
    @DefBoolean(true)
    boolean useSharkKeepAlive();

    /**
     * 是否使用灰度域名推送
     */
    @DefBoolean
    boolean useBetaPush();

    /**
     * 是否使用灰度域名长连推送测试域名
     */
    @DefBoolean
    boolean useBetaShark();
}
