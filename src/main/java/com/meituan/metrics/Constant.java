/*
 * Shared constants: keys into the preferences store, integer codes for device level, launch state
 * and mode, and, in Horn, the configuration key names. JavaCrashCatcher reads LAUNCH_STAT_KEY with
 * STATE_NONE as the default, and writes EXCEPTION_OCCUR_KEY, EXCEPTION_STR_KEY and REASON_KEY.
 */
package com.meituan.metrics;

public class Constant {
    /**
     * The four-letter text null, which is distinct from a Java null reference.
     */
    public static final String NULL_VALUE = "null";
    public static final String EVER_SAFE_MODE_KEY = "ever_safe_mode";
    public static final String NOW_IN_SAFE_MODE_KEY = "now_in_safe_mode";
    public static final String APP_VERSION_KEY = "app_version";
    public static final String EXCEPTION_OCCUR_KEY = "exception_occur";
    public static final String EXCEPTION_STR_KEY = "exception_str";
    public static final String EVER_FIX_BY_PATCH_KEY = "ever_fix_by_patch";
    public static final String LAST_PATCH_TIME_KEY = "last_patch_time";
    public static final String APPLY_PATCH_KEY = "apply_patch";
    public static final String TIMER_UPDATE_TIME_KEY = "timer_update_time";
    public static final String MSG_POST_TIME_KEY = "msg_post_time";
    public static final String FREEZE_DEBUG_KEY = "freeze_debug";
    public static final String BY_METRICS_KEY = "by_metrics";
    public static final String SP_FILE_NAME = "sp_lch_defend_global_unique";
    public static final String PID_KEY = "pid";
    public static final String DEVICE_LEVEL_KEY = "device_level";
    public static final String DEFEND_TIME_KEY = "defend_time";
    public static final String FIRST_START_KEY = "first_start";
    public static final String LAUNCH_STAT_KEY = "launch_stat";
    public static final String CLEAN_DONE_KEY = "clean_done";
    public static final String DO_CLEAN_KEY = "do_clean";
    /**
     * These three match the ordinals of HIGH, MIDDLE and LOW in DeviceLevelEnum; UNKNOWN, ordinal
     * 3, has no int counterpart here.
     */
    public static final int DEVICE_LEVEL_HIGH = 0;
    public static final int DEVICE_LEVEL_MIDDLE = 1;
    public static final int DEVICE_LEVEL_LOW = 2;
    public static final String REASON_KEY = "reason";
    public static final String UUID_KEY = "uuid";
    public static final String USER_ID_KEY = "user_id";
    public static final String LAUNCH_EXP_COUNT_KEY = "launch_exp_count";
    public static final String UNKNOWN_REASON_EXIT_COUNT_KEY = "unknown_reason_exit_count";
    /**
     * Shares the value 2 with STATE_RECOVERED, so a stored int equal to 2 compares equal to both.
     */
    public static final int LAUNCH_STAT_FINISHED = 2;
    public static final String LCH_LAST_EXP_TIME_KEY = "lch_last_exp_time";
    public static final int REASON_UNKNOWN = 0;
    public static final String CORRUPTION_TIME_KEY = "corruption_time";
    public static final String CORRUPTION_VERSION_KEY = "corruption_version";
    public static final String DEFEND_STAT_KEY = "defend_stat";

    /**
     * Launch states: JavaCrashCatcher records a crash unless the stored launch stat equals
     * STATE_RECOVERED, and it treats a missing entry as STATE_NONE.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_DEFENDING = 1;
    public static final int STATE_RECOVERED = 2;
    /**
     * Mode codes, separate from the state codes above even though both sets start at 0.
     */
    public static final int MODE_NORMAL = 0;
    public static final int MODE_SAFE = 1;

    public enum DeviceLevelEnum {
        HIGH,
        MIDDLE,
        LOW,
        UNKNOWN
    }

    /**
     * Each key names one getter of Config, such as SAMPLE_KEY for reportSample,
     * SELF_RECOVER_MILLIS_KEY for recoverMillis and ENABLE_REPORT_PERF_KEY for report2Perf; Config
     * has 16 getters and this class has 16 keys, paired one to one.
     */
    public static class Horn {

        public static final String ENABLE_KEY = "enable";
        public static final String SAMPLE_KEY = "sample";
        public static final String ENABLE_CLEAN_CACHE_KEY = "enable_clean_cache";
        public static final String ENABLE_REPORT_CORRUPTION_KEY = "enable_report_corruption";
        public static final String ENABLE_HISTORY_EXIT_INFO_KEY = "enable_history_exit_info";
        public static final String ENABLE_TRACE_KEY = "enable_trace";
        public static final String SELF_RECOVER_MILLIS_KEY = "self_recover_millis";
        public static final String HOW_LONG_END_MILLIS_KEY = "how_long_end_millis";
        public static final String FREEZE_THRESHOLD_MILLIS_KEY = "freeze_threshold_millis";

        public static final String STRICT_MODE_KEY = "strict_mode";

        public static final String ENABLE_SAFE_MODE_KEY = "enable_safe_mode";

        public static final String ENABLE_REPORT_PERF_KEY = "enable_report_perf";

        public static final String BABEL_REPORT_TYPE_KEY = "babel_report_type";

        public static final String CUSTOM_REPORT_COUNT_LIMIT_KEY = "custom_report_count_limit";

        public static final String CUSTOM_REPORT_SIZE_LIMIT_KEY = "custom_report_size_limit";

        public static final String CUSTOM_ENABLE_REPORT_FORK_KEY = "custom_enable_report_fork";
    }
}
