/*
 * Holds one set of privacy-check settings, starting from built-in defaults, and moves them between
 * objects and JSON. copyTo and copy clone every field, so a derived policy can be edited without
 * touching its source. readFromJson and writeToJson use the same ten keys, so a written object can
 * be read back. The fields are package-private so the config parser in this package can set them
 * one by one.
 */
package com.meituan.android.privacy.impl.config;

import org.json.JSONException;
import org.json.JSONObject;

public class PrivacyPolicy {

  /**
   * These defaults apply when no config sets a field: enabled, allowed in background, app alert
   * off, perception type user-triggered, and all numbers zero.
   */
  boolean enable = true;
  boolean enableOnBackground = true;
  long threshold;
  boolean enableShowAppAlert = false;
  boolean needScenePermission = false;
  String perceptionType = "USER_TRIGGER";
  int intervalShowAppAlert = 0;
  boolean onlyCache;
  boolean enableFirstPass;
  boolean mnCheckHijack = false;

  public boolean isEnable() {
    return enable;
  }

  /**
   * Background use counts as enabled only when the policy itself is enabled, so enable=false with
   * enableOnBackground=true still gives false.
   */
  public boolean isEnableOnBackground() {
    return enable && enableOnBackground;
  }

  /**
   * Any perceptionType other than the exact, case-sensitive AUTO_TRIGGER, including null, reads as
   * not auto-triggered.
   */
  public boolean isAutoTrigger() {
    return "AUTO_TRIGGER".equals(perceptionType);
  }

  public long getThreshold() {
    return threshold;
  }

  public boolean isNeedScenePermission() {
    return needScenePermission;
  }

  PrivacyPolicy copy() {
    return copyTo(new PrivacyPolicy());
  }

  <T extends PrivacyPolicy> T copyTo(T another) {
    another.enable = this.enable;
    another.enableOnBackground = this.enableOnBackground;
    another.threshold = this.threshold;
    another.enableShowAppAlert = this.enableShowAppAlert;
    another.needScenePermission = this.needScenePermission;
    another.perceptionType = this.perceptionType;
    another.intervalShowAppAlert = this.intervalShowAppAlert;
    another.onlyCache = this.onlyCache;
    another.enableFirstPass = this.enableFirstPass;
    another.mnCheckHijack = this.mnCheckHijack;
    return another;
  }

  public boolean isEnableShowAppAlert() {
    return enableShowAppAlert;
  }

  public int getIntervalShowAppAlert() {
    return intervalShowAppAlert;
  }

  public boolean isEnableFirstPass() {
    return enableFirstPass;
  }

  public boolean isOnlyCache() {
    return onlyCache;
  }

  public boolean isMnCheckHijack() {
    return mnCheckHijack;
  }

  public void readFromJson(JSONObject jsonObject) throws JSONException {
    // Unlike the optional reads in the manager, every key here is required. A missing key, or one
    // that can't be coerced, makes the getter throw JSONException, and fields set before it stay
    // overwritten.
    enable = jsonObject.getBoolean("enable");
    enableOnBackground = jsonObject.getBoolean("enableOnBackground");
    threshold = jsonObject.getLong("threshold");
    enableShowAppAlert = jsonObject.getBoolean("enableShowAppAlert");
    needScenePermission = jsonObject.getBoolean("needScenePermission");
    perceptionType = jsonObject.getString("perceptionType");
    enableFirstPass = jsonObject.getBoolean("enableFirstPass");
    onlyCache = jsonObject.getBoolean("onlyCache");
    intervalShowAppAlert = jsonObject.getInt("intervalShowAppAlert");
    mnCheckHijack = jsonObject.getBoolean("mnCheckHijack");
  }

  public void writeToJson(JSONObject jsonObject) throws JSONException {
    jsonObject.put("enable", enable);
    jsonObject.put("enableOnBackground", enableOnBackground);
    jsonObject.put("threshold", threshold);
    jsonObject.put("enableShowAppAlert", enableShowAppAlert);
    jsonObject.put("needScenePermission", needScenePermission);
    jsonObject.put("perceptionType", perceptionType);
    jsonObject.put("enableFirstPass", enableFirstPass);
    jsonObject.put("onlyCache", onlyCache);
    jsonObject.put("intervalShowAppAlert", intervalShowAppAlert);
    jsonObject.put("mnCheckHijack", mnCheckHijack);
  }

  @Override
  public String toString() {
    return "PrivacyPolicy{"
        + "enable="
        + enable
        + ", enableOnBackground="
        + enableOnBackground
        + ", threshold="
        + threshold
        + ", enableShowAppAlert="
        + enableShowAppAlert
        + ", needScenePermission="
        + needScenePermission
        + ", perceptionType='"
        + perceptionType
        + '\''
        + ", enableFirstPass="
        + enableFirstPass
        + ", onlyCache="
        + onlyCache
        + ", intervalShowAppAlert="
        + intervalShowAppAlert
        + ", mnCheckHijack="
        + mnCheckHijack
        + '}';
  }
}
