/*
 * Registers and removes INaviSafetyListener instances that receive safety bubble callbacks.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

/**
 * 安全气泡功能处理
 */
public interface INaviSafety {

    void registerSafetyListener(INaviSafetyListener listener);

    void unregisterSafetyListener(INaviSafetyListener listener);
}
