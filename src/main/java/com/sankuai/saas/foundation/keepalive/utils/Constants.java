/*
 * Shared constants for the keep-alive code: a log scene tag, log module tags for resident and idle
 * handling, and a default survival delay.
 */
package com.sankuai.saas.foundation.keepalive.utils;

public class Constants {

  public static final String LOG_SCENE = "keepalive";
  public static final long DEFAULT_SURVIVAL_DELAY = 1000L;

  /**
   * ===resident===
   * 生存相关
   */
  public static final String LOG_MODULE_RESIDENT = "resident";

  /**
   * ===idle===
   * 低电耗相关
   */
  public static final String LOG_MODULE_IDLE = "deviceIdle";
}
