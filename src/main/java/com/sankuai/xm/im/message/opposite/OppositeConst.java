/*
 * Shared constants for the opposite-read feature: config key prefixes for broadcast, group and
 * single chat, keys for the ttl and open flags, timing intervals, query and batch limits, and a
 * sentinel value.
 */
package com.sankuai.xm.im.message.opposite;

public class OppositeConst {
    // 配置(广播、群聊、单聊)
    public static final String GROUP_CONFIG_KEY_PREFIX = "opposite_config_key_group_";
    public static final String PUB_CONFIG_KEY_PREFIX = "opposite_config_key_pub_";
    public static final String IM_CONFIG_KEY_PREFIX = "opposite_config_key_im_";
    public static final String TTL_KEY = "ttl";
    public static final String IS_OPEN_KEY = "isopen";

    // 自动已读，上次读取时间
    public static final String LAST_AUTO_READ_TIME_KEY_PREFIX = "opposite_config_pub_last_auto_read_time_";
    // 上次查询对端已读时间（广播单聊）
    public static final String LAST_QUERY_OPPOSITE_TIME_KEY_PREFIX = "opposite_config_pub_last_query_opposite_time_";

    // 七天，单位ms
    public static final long SEVEN_DAYS_MILLIS = 7 * 24 * 3600 * 1000L;

    // 对端已读，error回调请求间隔时间
    public static final long RETRY_INTERVAL_SECONDS = 5 * 60;
    // 对端已读，服务器回调超时时间
    public static final long REQUEST_TIMEOUT_SECONDS = 5 * 60;
    
    /**
     * Thirty days is 30 × 86,400,000 = 2,592,000,000 ms, which exceeds Integer.MAX_VALUE, so any
     * conversion to milliseconds must be done in long arithmetic.
     */
    public static final int DEFAULT_TTL_DAYS = 30;

    // 对端已读，按会话查询的最大消息条数
    public static final int MAX_QUERY_COUNT = 1000;
    // 默认批量个数
    public static final int BATCH_SIZE = 50;

    public static final int INVALID_VALUE = -888;
}
