/*
 * Decides, for each incoming safety item, whether enough time has passed since the last report of
 * that kind. It also holds the thresholds the listener filters on. Warnings and events first look
 * up a per-key SafetyCooldown; keys without an entry share one timestamp per category. Light
 * countdowns use a single timestamp of their own. A passing check stores the current SntpClock
 * time, so every check is also an update and should be made only for an item that will be
 * reported. The fields are public and are filled by NaviSafetyConfigBuilder.build.
 */
package com.sankuai.saas.foundation.navi.safety;

import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.navi.Constant;
import com.sankuai.saas.foundation.navi.safety.model.SafetyCooldown;

import java.util.HashMap;
import java.util.Map;

public class NaviSafetyCooldownChecker {
    // thresholds stay -1 when not configured
    public int THRESHOLD_TIME_TO_RED_COUNT = -1;
    public double THRESHOLD_SPEED = -1;
    public double THRESHOLD_DISTANCE_TO_TRAFFIC_LIGHT = -1;
    /**
     * These start at -1 so the first default-path check passes, and they belong to this instance
     * only, so a rebuilt checker starts fresh.
     */
    private long warningLastHandleTime = -1;
    private long eventLastHandleTime = -1;
    private long lightCountDownLastHandleTime = -1;
    public int warningDefaultCooldown = Constant.DefaultCooldownTime;
    public int eventDefaultCooldown = Constant.DefaultCooldownTime;
    public int countdownDefaultCooldown = Constant.DefaultCooldownTime;
    public Map<String, SafetyCooldown> warningCooldownMap = new HashMap<>();
    public Map<String, SafetyCooldown> eventCooldownMap = new HashMap<>();

    NaviSafetyCooldownChecker() {
    }

    /**
     * A cooldown equal to Constant.CooldownClose disables that key entirely. Example: cooldown 30
     * with the last report at 10000 ms; a call at 40000 fails because 30000 is not greater than
     * 30000, while a call at 40001 passes and stores 40001.
     */
    private boolean cooldownCheck(SafetyCooldown cooldownStruct) {
        if (cooldownStruct.cooldown == Constant.CooldownClose) {
            return false;
        }
        long now = SntpClock.currentTimeMillis();
        // The 1000L makes the multiplication long, so a large seconds value cannot overflow int.
        if (now - cooldownStruct.lastTime > cooldownStruct.cooldown * 1000L) {
            cooldownStruct.lastTime = now;
            return true;
        }
        return false;
    }

    public boolean eventCooldownCheck(String eventId) {
        SafetyCooldown cooldownStruct = eventCooldownMap.get(eventId);
        if (cooldownStruct != null) {
            return cooldownCheck(cooldownStruct);
        }
        // Every event id without a map entry shares eventLastHandleTime, so reporting one such
        // type holds back all other unmapped types for the same window.
        if (eventDefaultCooldown == Constant.CooldownClose) {
            return false;
        }
        long now = SntpClock.currentTimeMillis();
        if (now - eventLastHandleTime > eventDefaultCooldown * 1000L) {
            eventLastHandleTime = now;
            return true;
        }
        return false;
    }

    public boolean lightCountdownCooldownCheck() {
        if (countdownDefaultCooldown == Constant.CooldownClose) {
            return false;
        }
        long now = SntpClock.currentTimeMillis();
        if (now - lightCountDownLastHandleTime > countdownDefaultCooldown * 1000L) {
            lightCountDownLastHandleTime = now;
            return true;
        }
        return false;
    }

    public boolean warningCooldownCheck(String eventId) {
        SafetyCooldown cooldownStruct = warningCooldownMap.get(eventId);
        if (cooldownStruct != null) {
            return cooldownCheck(cooldownStruct);
        }
        if (warningDefaultCooldown == Constant.CooldownClose) {
            return false;
        }
        long now = SntpClock.currentTimeMillis();
        if (now - warningLastHandleTime > warningDefaultCooldown * 1000L) {
            warningLastHandleTime = now;
            return true;
        }
        return false;
    }
}
