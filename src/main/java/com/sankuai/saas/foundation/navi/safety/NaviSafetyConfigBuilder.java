/*
 * Turns a server response object into a NaviSafetyCooldownChecker carrying the thresholds and
 * cooldowns for safety reporting. fromJson runs parseRuleConfig and then parseCoolTimeConfig,
 * which itself calls parseDetailCooldownConfig. Each step writes into this builder's fields and
 * returns the builder for chaining. build then copies the fields into a new checker. Absent
 * sections leave their fields at the initial values, so a null response yields thresholds of -1
 * and the Constant default cooldowns.
 */
package com.sankuai.saas.foundation.navi.safety;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sankuai.saas.foundation.navi.Constant;
import com.sankuai.saas.foundation.navi.safety.model.SafetyCooldown;

import java.util.HashMap;
import java.util.Map;

public class NaviSafetyConfigBuilder {
    // thresholds stay -1 when not configured
    private int thresholdTimeToRedCount = -1;
    private double thresholdSpeed = -1;
    private double thresholdDistanceToTrafficLight = -1;
    /**
     * Used as-is when the response has no coolTime object; parseCoolTimeConfig applies a different
     * fallback when that object exists.
     */
    private int warningDefaultCooldown = Constant.DefaultCooldownTime;
    private int eventDefaultCooldown = Constant.DefaultCooldownTime;
    private int countdownDefaultCooldown = Constant.DefaultCooldownTime;
    /**
     * Per-type overrides keyed "eventType-elementType"; the checker consults these before falling
     * back to its shared default timer.
     */
    private Map<String, SafetyCooldown> warningCooldownMap = new HashMap<>();
    private Map<String, SafetyCooldown> eventCooldownMap = new HashMap<>();

    public NaviSafetyConfigBuilder() {
    }

    public static NaviSafetyCooldownChecker fromJson(JSONObject respData) {
        if (respData == null) {
            return new NaviSafetyConfigBuilder().build();
        }
        return new NaviSafetyConfigBuilder()
            .parseRuleConfig(respData)
            .parseCoolTimeConfig(respData)
            .build();
    }

    /**
     * Reads the coolTime.detail entries. An entry missing any of type, eventType, elementType or
     * time is skipped. Type "1" goes to the warning map, "2" goes to the event map, and any other
     * type is dropped. A later entry with the same key replaces an earlier one. Example:
     * {type:"2", eventType:4, elementType:7, time:30} stores event key "4-7" with a 30 second
     * cooldown.
     */
    private NaviSafetyConfigBuilder parseDetailCooldownConfig(JSONObject coolTimeConfig) {
        if (coolTimeConfig.containsKey("detail")
            && coolTimeConfig.getJSONArray("detail") != null
            && !coolTimeConfig.getJSONArray("detail").isEmpty()) {
            JSONArray detail = coolTimeConfig.getJSONArray("detail");
            for (int i = 0; i < detail.size(); i++) {
                JSONObject icTtem = detail.getJSONObject(i);
                if (icTtem != null && icTtem.containsKey("type") && icTtem.containsKey("eventType") && icTtem.containsKey("elementType")
                    && icTtem.containsKey("time")) {
                    int cooldown = icTtem.getIntValue("time");
                    String type = icTtem.getString("eventType") + "-" + icTtem.getString("elementType");
                    SafetyCooldown safetyCooldown = new SafetyCooldown(cooldown);
                    // With lastTime 0 the first check for this key passes, since the current time
                    // minus 0 exceeds any practical cooldown window.
                    safetyCooldown.lastTime = 0;
                    if ("1".equals(icTtem.getString("type"))) {
                        warningCooldownMap.put(type, safetyCooldown);
                    } else if ("2".equals(icTtem.getString("type"))) {
                        eventCooldownMap.put(type, safetyCooldown);
                    }
                }
            }
        }
        return this;
    }

    /**
     * The maps are copied into new HashMaps, but the SafetyCooldown values inside them are the
     * same objects this builder holds.
     */
    public NaviSafetyCooldownChecker build() {
        NaviSafetyCooldownChecker checker = new NaviSafetyCooldownChecker();
        checker.THRESHOLD_TIME_TO_RED_COUNT = thresholdTimeToRedCount;
        checker.THRESHOLD_SPEED = thresholdSpeed;
        checker.THRESHOLD_DISTANCE_TO_TRAFFIC_LIGHT = thresholdDistanceToTrafficLight;
        checker.warningDefaultCooldown = warningDefaultCooldown;
        checker.eventDefaultCooldown = eventDefaultCooldown;
        checker.countdownDefaultCooldown = countdownDefaultCooldown;
        checker.warningCooldownMap = new HashMap<>(warningCooldownMap);
        checker.eventCooldownMap = new HashMap<>(eventCooldownMap);
        return checker;
    }

    public NaviSafetyConfigBuilder parseCoolTimeConfig(JSONObject respData) {
        if (respData != null && respData.containsKey("coolTime") && respData.getJSONObject("coolTime") != null) {
            JSONObject mCooldownConfig = respData.getJSONObject("coolTime");
            // Once a coolTime object exists, a missing key falls back to the literal 120 rather
            // than to Constant.DefaultCooldownTime.
            warningDefaultCooldown = mCooldownConfig.containsKey("warningTime") ? mCooldownConfig.getIntValue("warningTime") : 120;
            eventDefaultCooldown = mCooldownConfig.containsKey("recognizeTime") ? mCooldownConfig.getIntValue("recognizeTime") : 120;
            countdownDefaultCooldown = mCooldownConfig.containsKey("countdownTime") ? mCooldownConfig.getIntValue("countdownTime") : 120;
            this.parseDetailCooldownConfig(mCooldownConfig);
        }
        return this;
    }

    public NaviSafetyConfigBuilder parseRuleConfig(JSONObject respData) {
        if (respData != null && respData.containsKey("ruleConfig") && respData.getJSONObject("ruleConfig") != null) {
            JSONObject mRuleConfig = respData.getJSONObject("ruleConfig");
            this.thresholdTimeToRedCount = mRuleConfig.containsKey("downTime") ? mRuleConfig.getIntValue("downTime") : -1;
            // speed and distance are read as strings and then parsed, so a value that is not
            // numeric makes Double.parseDouble throw out of this method and out of fromJson.
            this.thresholdSpeed = mRuleConfig.containsKey("speed") ? Double.parseDouble(mRuleConfig.getString("speed")) : -1;
            this.thresholdDistanceToTrafficLight = mRuleConfig.containsKey("distance") ? Double.parseDouble(mRuleConfig.getString("distance")) : -1;
        }
        return this;
    }
}
