/*
 * Lists the keys of the persisted monitor state and maps each one to the JSON field name used when
 * the state is stored and when reportCallback looks fields up in the report. The mapping is
 * written out by hand, so some names differ from the constant names.
 */
package com.meituan.metrics.common;

public enum  StateKey {

    APP_PSS, APP_RSS, PHONE_FREE_MEM,
    PHONE_AVAILABLE_MEM, PHONE_TOTAL_MEM, APP_CPU_USAGE,
    PHONE_CPU_USAGE, PHONE_BATTERY_LEVEL, PHONE_BATTERY_TEMPERATURE,
    PHONE_THERMAL_STATE, APP_LAST_PAGE, LAST_IN_BG,
    LAST_BG_TIME, LAST_PID, EXP_REASON,
    IMPORTANCE, DESCRIPTION, EXP_TYPE,
    APP_VERSION, EXCEPTION_TIME, UPDATE_TIME,
    BG_EXP_CNT, BG_TO_FG_CNT, BG_EXP_DUR,
    IMPORTANCE_REASON_CODE, IMPORTANCE_REASON_PID, IMPORTANCE_REASON_COMPONENT,
    LOAD_AVG_1, LOAD_AVG_5, LOAD_AVG_15,
    N_THREADS, N_FD, NON_VOLUNTARY_CTX_SWITCH,
    APP_UPGRADE;

    /**
     * Changing a returned string renames that field in the state JSON and in the report. Several
     * names do not follow their constants, such as EXP_REASON to "reason", BG_EXP_CNT to
     * "bg_excep_count", BG_EXP_DUR to "how_long_exp", N_THREADS to "n_thread" and
     * NON_VOLUNTARY_CTX_SWITCH to "nv_switch_ratio". A null key throws NullPointerException at the
     * switch.
     */
    public static String getKeyName(StateKey key) {
        switch (key) {
            case APP_PSS:
                return "app_pss";
            case APP_RSS:
                return "app_rss";
            case PHONE_FREE_MEM:
                return "phone_free_mem";
            case PHONE_AVAILABLE_MEM:
                return "phone_available_mem";
            case PHONE_TOTAL_MEM:
                return "phone_total_mem";
            case APP_CPU_USAGE:
                return "app_cpu_usage";
            case PHONE_CPU_USAGE:
                return "phone_cpu_usage";
            case PHONE_BATTERY_LEVEL:
                return "phone_battery_level";
            case PHONE_BATTERY_TEMPERATURE:
                return "phone_battery_temperature";
            case PHONE_THERMAL_STATE:
                return "phone_thermal_state";
            case APP_LAST_PAGE:
                return "app_last_page";
            case LAST_IN_BG:
                return "last_in_bg";
            case LAST_BG_TIME:
                return "last_bg_time";
            case LAST_PID:
                return "last_pid";
            // Holds the ApplicationExitInfo reason code written by StateChangeMonitor.onAppInit.
            case EXP_REASON:
                return "reason";
            case IMPORTANCE:
                return "importance";
            case DESCRIPTION:
                return "description";
            case EXP_TYPE:
                return "exp_type";
            case APP_VERSION:
                return "app_version";
            case EXCEPTION_TIME:
                return "exception_time";
            case UPDATE_TIME:
                return "update_time";
            case BG_EXP_CNT:
                return "bg_excep_count";
            case BG_TO_FG_CNT:
                return "bg_to_fg_count";
            // Holds seconds between the background entry and the exception time.
            case BG_EXP_DUR:
                return "how_long_exp";
            case IMPORTANCE_REASON_CODE:
                return "importance_reason_code";
            case IMPORTANCE_REASON_PID:
                return "importance_reason_pid";
            case IMPORTANCE_REASON_COMPONENT:
                return "importance_reason_component";
            case LOAD_AVG_1:
                return "load_avg_1";
            case LOAD_AVG_5:
                return "load_avg_5";
            case LOAD_AVG_15:
                return "load_avg_15";
            case N_THREADS:
                return "n_thread";
            case N_FD:
                return "n_fd";
            case NON_VOLUNTARY_CTX_SWITCH:
                return "nv_switch_ratio";
            case APP_UPGRADE:
                return "app_upgrade";
            // Every current constant has a case, so only a constant added without a case falls
            // through to an empty name.
            default:
                return "";
        }
    }
}
