/*
 * Registers timing-tracker settings under one config name: a master on flag plus three whitelists
 * of names, for openUrl, setResult and onActivityResult. Each is-tracked check needs the flag to
 * be true and the name to appear in the matching list. The && short-circuits, so the list is not
 * read when the flag is off.
 */
package com.meituan.android.mrn.config.horn;

import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;

public class MRNBridgeTimingTrackerHornConfig {

  private static final String CONFIG_NAME = "mrn_bridge_timing_tracker_android";
  public static final String OPEN_URL_WHITE_LIST_KEY = "openUrlWhiteList";
  public static final String SET_RESULT_WHITE_LIST_KEY = "setResultWhiteList";
  public static final String ON_ACTIVITY_RESULT_WHITE_LIST_KEY = "onActivityResultWhiteList";
  public static final String ENABLE_TIMING_TRACKER_KEY = "enableTimingTracker";

  public static MRNBridgeTimingTrackerHornConfig INSTANCE = new MRNBridgeTimingTrackerHornConfig();

  private MRNBridgeTimingTrackerHornConfig() {
    ConfigOptions options = getOptions();

    // Each default list holds one seed entry, so that name is tracked until another value replaces
    // the list.
    registerConfig(
        OPEN_URL_WHITE_LIST_KEY,
        ArrayList.class,
        new ArrayList<>(
            Collections.singleton("rn_hotel_hotelchannel-homepage")),
        "openUrl 开启分阶段耗时打点",
        options);

    registerConfig(
        SET_RESULT_WHITE_LIST_KEY,
        ArrayList.class,
        new ArrayList<>(Collections.singleton("rn_hotel_hotel-city")),
        "setResult 开启分阶段耗时打点",
        options);

    registerConfig(
        ON_ACTIVITY_RESULT_WHITE_LIST_KEY,
        ArrayList.class,
        new ArrayList<>(
            Collections.singleton("rn_hotel_hotelchannel-homepage")),
        "onActivityResult 开启分阶段耗时打点",
        options);

    // 是否开启分阶段耗时打点，默认开启
    registerConfig(ENABLE_TIMING_TRACKER_KEY, Boolean.class, true, "开启分阶段耗时打点", options);
  }

  /**
   * Unlike the bridge config, enabled is switched off for every app, and appSuffix is left as
   * createOptions sets it.
   */
  private ConfigOptions getOptions() {
    ConfigOptions options = ConfigManager.createOptions();
    options.enabled = false;
    return options;
  }

  /**
   * The list value is cast to ArrayList<String>, the type registered for it; a value of any other
   * list type would fail this cast.
   */
  public boolean isOnActivityResultTracked(String masterName) {
    return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_TIMING_TRACKER_KEY)
        && ((ArrayList<String>)
                MRNFeatureConfigManager.instance.getValue(ON_ACTIVITY_RESULT_WHITE_LIST_KEY))
            .contains(masterName);
  }

  /**
   * Example: with the flag on and the default list, "rn_hotel_hotelchannel-homepage" is tracked
   * and any other name is not.
   */
  public boolean isOpenUrlTracked(String masterName) {
    return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_TIMING_TRACKER_KEY)
        && ((ArrayList<String>) MRNFeatureConfigManager.instance.getValue(OPEN_URL_WHITE_LIST_KEY))
            .contains(masterName);
  }

  /**
   * Uses the setResult list, whose default entry differs from the other two lists.
   */
  public boolean isSetResultTracked(String masterName) {
    return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_TIMING_TRACKER_KEY)
        && ((ArrayList<String>) MRNFeatureConfigManager.instance.getValue(SET_RESULT_WHITE_LIST_KEY))
            .contains(masterName);
  }

  private void registerConfig(
      String key, Type type, Object defaultValue, String comment, ConfigOptions options) {
    MRNFeatureConfigManager.registerConfigWithOptions(
        key, type, defaultValue, CONFIG_NAME, comment, options);
  }

  /**
   * Reads only the master flag, which defaults to true.
   */
  public boolean isTimingTrackerEnabled() {
    return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_TIMING_TRACKER_KEY);
  }
}
