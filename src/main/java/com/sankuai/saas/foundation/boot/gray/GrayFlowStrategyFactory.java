/*
 * Builds and caches the single process-wide GrayFlowStrategy, and exposes the HornService switches
 * that steer gray behaviour, all read from the qnh_gray_config space. The liteset switch is read
 * only once, when getStrategy first creates the instance. The polling, interval and
 * container-reload switches are read anew on every call, so they follow remote changes while the
 * chosen strategy does not.
 */
package com.sankuai.saas.foundation.boot.gray;

import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;

/**
 * 灰度流程策略工厂。
 * <p>根据 Horn 动态开关决定创建新版 LitesetGrayFlowStrategy 还是旧版 LegacyGrayFlowStrategy，
 * 并负责实例缓存，确保进程内全局唯一策略实例。
 *
 * <p>Horn 开关：mrnGrayFlowEnableLiteset（默认 true）
 * <br>mrnGrayPollingEnabled（默认 false）灰度刷新轮询功能开关
 * <br>mrnGrayPollingIntervalMinutes（默认 5）轮询周期（分钟）
 * <br>mrnBundleContainerReloadEnabled（默认 false）容器刷新开关
 *
 * <p>Horn Key 命名：统一使用 mrnXxx 前缀
 */
public class GrayFlowStrategyFactory {

  private static final String HORN_SPACE_GRAY = "qnh_gray_config";
  private static final String KEY_MRN_GRAY_FLOW_ENABLE_LITESET = "mrnGrayFlowEnableLiteset";
  private static final String KEY_MRN_GRAY_POLLING_ENABLED = "mrnGrayPollingEnabled";
  private static final String KEY_MRN_GRAY_POLLING_INTERVAL_MINUTES =
      "mrnGrayPollingIntervalMinutes";
  private static final String KEY_MRN_BUNDLE_CONTAINER_RELOAD_ENABLED =
      "mrnBundleContainerReloadEnabled";

  /**
   * Set once under the getStrategy lock and never reset, so it holds one implementation for the
   * life of the process.
   */
  private static GrayFlowStrategy currentStrategy;

  private static GrayFlowStrategy createStrategy(GrayStrategyManager grayStrategyManager) {
    return isLitesetGrayFlowEnabled()
        ? new LitesetGrayFlowStrategy(grayStrategyManager)
        : new LegacyGrayFlowStrategy(grayStrategyManager);
  }

  /**
   * 获取灰度轮询间隔（分钟）。
   * <p>从 Horn 动态开关读取，默认 5 分钟。
   *
   * @return 轮询间隔（分钟）
   */
  public static int getGrayPollingIntervalMinutes() {
    HornService hornService = BundlePlatform.getService(HornService.class);
    // Passes 5 as the fallback; no range check is made, so a zero or negative configured value
    // reaches callers unchanged.
    return hornService.getInt(
        HORN_SPACE_GRAY,
        KEY_MRN_GRAY_POLLING_INTERVAL_MINUTES,
        5);
  }
  

  /**
   * 获取当前全局共用的灰度策略实例。
   * <p>首次调用时根据 Horn 开关决定创建新版或旧版实现，后续调用直接返回缓存实例。
   *
   * @return 当前全局共用实例
   */
  public static synchronized GrayFlowStrategy getStrategy(GrayStrategyManager grayStrategyManager) {
    // Only the first call uses its argument and the liteset switch; later calls return the cached
    // instance and ignore both, so flipping the switch takes effect only in a new process.
    if (currentStrategy == null) {
      currentStrategy = createStrategy(grayStrategyManager);
    }
    return currentStrategy;
  }
  
  /**
   * 获取是否开启Bundle容器刷新功能
   * @return 开启返回 true
   */
  public static boolean isBundleContainerReloadEnabled() {
    HornService hornService = BundlePlatform.getService(HornService.class);
    return hornService.getBoolean(
        HORN_SPACE_GRAY,
        KEY_MRN_BUNDLE_CONTAINER_RELOAD_ENABLED,
        false);
  }
  
  /**
   * 获取灰度轮询是否开启开关
   * @return 开启返回 true
   */
  public static boolean isGrayPollingEnabled() {
    HornService hornService = BundlePlatform.getService(HornService.class);
    return hornService.getBoolean(
        HORN_SPACE_GRAY,
        KEY_MRN_GRAY_POLLING_ENABLED,
        false);
  }

  /**
   * 获取是否开启 Liteset 灰度流程。
   *
   * @return true 表示新版策略，false 表示旧版策略
   */
  public static boolean isLitesetGrayFlowEnabled() {
    HornService hornService = BundlePlatform.getService(HornService.class);
    // Defaults to true, so the liteset flow is chosen unless the switch is set to false.
    return hornService.getBoolean(
        HORN_SPACE_GRAY,
        KEY_MRN_GRAY_FLOW_ENABLE_LITESET,
        true);
  }

}
