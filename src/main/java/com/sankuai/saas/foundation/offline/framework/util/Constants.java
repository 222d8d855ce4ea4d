/*
 * Shared constants for the offline framework: numeric error codes, event names for chain and work
 * state changes, JSON error bodies returned to the RN side, the key under which a failed response
 * is stored in work output, a cleanup interval, a config key and an init task name.
 */
package com.sankuai.saas.foundation.offline.framework.util;

public class Constants {

    /**
     * Codes are grouped by their leading digit: 1xxxx parameters, 2xxxx database, 3xxxx network,
     * 4xxxx dependency and concurrency, and 5xxxx system.
     */
    public static class OfflineErrorCode {
        /**
         * NONE is 0 and UNKNOWN is 9999, outside every grouped range.
         */
        public static final int NONE = 0;
        public static final int UNKNOWN = 9999;;
        /**
         * 网络问题
         */
        public static final int NETWORK_ERROR = 30000;
        /**
         * 参数问题
         */
        public static final int PARAM_MISSING = 10001;
        public static final int PARAM_INVALID = 10002;
        /**
         * DB 访问问题
         */
        public static final int DB_INIT_FAILED = 20001;
        public static final int DB_OPERATION_FAILED = 20002;
        /**
         * 依赖问题
         */
        public static final int DEP_NOT_READY = 40001;
        public static final int CYCLIC_DEP = 40002;
        public static final int MISSING_DEP = 40003;
        /**
         * 并发问题
         */
        public static final int CONCURRENCY = 40004;
        public static final int NOT_ENQUEUED = 40005;
        /**
         * 系统问题
         */
        public static final int SYSTEM_NOT_AVAILABLE = 50001;
        /**
         * 40006 is the same code embedded in KEY_PREREQUSITE_FAILED_RESPONSE, so the two must
         * change together.
         */
        public static final int PREREQUSITE_FAILED = 40006;
        public static final int REPEAT_SUBMIT_ERROR = 40007;
    }

    public static class Event {

        /**
         * 任务链状态发生变化
         */
        public static final String OFFLINE_CHAIN_STATE_CHANGED = "offline_chain_state_changed";

        /**
         * 任务状态发生变化
         */
        public static final String OFFLINE_WORK_STATE_CHANGED = "offline_work_state_changed";
    }

    /**
     * 向 RN 端返回的错误码：30001:网络异常
     */
    public static final String KEY_NETWORK_FAILED_RESPONSE = "{ \"code\": 30001, \"message\":\"网络异常\"}";
    /**
     * 向 RN 端返回的错误码：40006: 前置任务失败
     */
    public static final String KEY_PREREQUSITE_FAILED_RESPONSE = "{ \"code\": 40006, \"message\":\"前置任务失败\"}";

    /**
     * 向 rn 端传递失败结果
     */
    public static final String KEY_FAILED_RESPONSE = "failed_response";

    /**
     * 清理间隔：3 天（毫秒）
     */
    public static final long CLEANUP_INTERVAL = 259200000L;

    /**
     * horn 配置键
     */
    public static String OFFLINE_HORN_CONFIG = "empower_offline_config";

    public static String OFFLINE_INIT_TASK_NAME = "OFFLINE_INIT_TASK";
}
