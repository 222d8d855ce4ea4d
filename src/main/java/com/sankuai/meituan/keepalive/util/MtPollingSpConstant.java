/*
 * Key strings for stored keep-alive settings: guard binding, locator, the one-pixel and
 * lock-screen switches, a lock-screen timestamp, and notification title and content.
 */
package com.sankuai.meituan.keepalive.util;

public class MtPollingSpConstant {

    public static final String  BIND_GUARD_KEY= "key_polling_bind_guard";
    public static final String  LOCATOR_KEY= "key_polling_locator";
    public static final String ONE_PIXEL_KEEPALIVE_SWITCH_KEY = "one_pixel_keepalive_switch";
    public static final String LOCK_SCREEN_SWITCH_KEY = "lock_screen_switch";
    /**
     * The stored key text begins with "lat_", not "lock", so existing entries can be read only if
     * this value is kept as is.
     */
    public static final String LOCK_SCREEN_TIME_STAMP_KEY = "lat_screen_time_stamp";
    public static final String NOTIFICATION_TITLE_KEY = "notification_title";
    public static final String NOTIFICATION_CONTENT_KEY = "notification_content";
}
