/*
 * Callback interface whose single method receives the boolean result of an environment switch.
 */
package com.sankuai.meituan.switchtestenv;

/**
 * 描述：切换环境监听器
 */

public interface SwitchTestEnvListener {
    void onSwitched(boolean result);
}
