package com.meituan.mtwebkit.internal;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The WebView SDK's kept state: the update check's flag (0 while a check runs, 1 once it has
 * reported), how long the running check has taken so far, and the state of its miss report. Kept
 * in the preferences "mtwebview_config", so a check that a process did not finish is seen by the
 * next.
 */
public class MTWebViewConfigManager {
    private static final String CHECK_UPDATE_FLAG = "check_update_flag";
    private static final String CHECK_UPDATE_TIME_MISSED = "check_update_time_missed";
    private static final String CHECK_UPDATE_MISS_STATUS = "check_update_miss_status";
    private static final String PRELOAD_ENABLED = "preload_enabled";
    private static final String PRELOAD_FORBIDDEN_OPPORTUNITIES = "preload_forbidden_opportunities";
    private static final String USER_AGENT_PRELOAD_ENABLED = "user_agent_preload_enabled";
    private static final String STEP_BY_STEP_OPTIM_ENABLED = "step_by_step_optim_enabled";
    private static final String SPLIT_STRATEGY_ENABLED = "split_strategy_enabled";
    private static final String SPLIT_STRATEGY_CONFIG = "split_strategy_config";
    private static final String MAX_PENDING_MESSAGE_COUNT = "max_pending_message_count";

    private static SharedPreferences preferences() {
        return AndroidReflectHelper.getCurrentApplication().getSharedPreferences("mtwebview_config", Context.MODE_PRIVATE);
    }

    /**
     * 1 (nothing missed) until a check first starts.
     */
    public static int getCheckUpdateFlag() {
        return preferences().getInt(CHECK_UPDATE_FLAG, 1);
    }

    public static void setCheckUpdateFlag(int flag) {
        preferences().edit().putInt(CHECK_UPDATE_FLAG, flag).commit();
    }

    public static String getCheckUpdateTimeMissed() {
        return preferences().getString(CHECK_UPDATE_TIME_MISSED, "0");
    }

    public static void setCheckUpdateTimeMissed(String millis) {
        preferences().edit().putString(CHECK_UPDATE_TIME_MISSED, millis).commit();
    }

    public static void setCheckUpdateMissStatus(int status) {
        preferences().edit().putInt(CHECK_UPDATE_MISS_STATUS, status).commit();
    }

    /**
     * Whether the engine may be preloaded at all (on unless switched off).
     */
    public static boolean isPreloadEnabled() {
        return preferences().getBoolean(PRELOAD_ENABLED, true);
    }

    /**
     * Whether preloading at this opportunity is switched off: the opportunities kept as a
     * comma-separated list, none by default.
     */
    public static boolean isPreloadForbidden(int opportunity) {
        String forbidden = preferences().getString(PRELOAD_FORBIDDEN_OPPORTUNITIES, "");
        for (String item : forbidden.split(",")) {
            if (item.trim().equals(String.valueOf(opportunity))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether a preload also fetches the default user agent once the engine is loaded (off by
     * default).
     */
    public static boolean isUserAgentPreloadEnabled() {
        return preferences().getBoolean(USER_AGENT_PRELOAD_ENABLED, false);
    }

    public static boolean isStepByStepOptimEnabled() {
        return preferences().getBoolean(STEP_BY_STEP_OPTIM_ENABLED, false);
    }

    public static boolean isSplitStrategyEnabled() {
        return preferences().getBoolean(SPLIT_STRATEGY_ENABLED, false);
    }

    /**
     * The split strategies of the step-by-step start, a JSON array ({@code [{"kernel", "total",
     * "runTaskNum", "taskArray", "strategyName"}]}); "" when there are none.
     */
    public static String getSplitStrategyConfig() {
        return preferences().getString(SPLIT_STRATEGY_CONFIG, "");
    }

    /**
     * How many channel messages wait while the engine's channel is not connected (10 by default).
     */
    public static int getMaxPendingMessageCount() {
        return preferences().getInt(MAX_PENDING_MESSAGE_COUNT, 10);
    }

    /**
     * What is known of the missed check: its miss status (-1 if none was reported).
     */
    public static String getCheckUpdateMissInfo() {
        return "missStatus=" + preferences().getInt(CHECK_UPDATE_MISS_STATUS, -1);
    }
}
