/*
 * Event reporting constants, grouped by module: each module name string is followed by the event
 * type strings for that module, covering video download, video upload and business order. A
 * default channel name and notification and polling channel names follow. The values are the
 * actual strings, so changing one changes the emitted text.
 */
package com.sankuai.meituan.keepalive.util;

/**
 * 一些通用的EventType常量
 */
public final class CommonSnifferConstants {

    /**
     * Module name for the three download outcome types below: fail, timeout and success.
     */
    public final static String VIDEO_DOWNLOAD_MODULE = "modules_video_download";
    public final static String DOWNLOAD_FAIL_TYPE = "TYPE_DOWNLOAD_FAIL";
    public final static String DOWNLOAD_TIMEOUT_TYPE = "TYPE_DOWNLOAD_TIMEOUT";
    public final static String DOWNLOAD_SUCCESS_TYPE = "TYPE_DOWNLOAD_SUCCESS";

    /**
     * Module name for the upload types below. The failure variants separate not-found, code 499,
     * any other non-200 code and exceptions.
     */
    public final static String VIDEO_UPLOAD_MODULE = "modules_video_upload";
    public final static String UPLOAD_FAIL_TYPE = "TYPE_UPLOAD_FAIL";
    public final static String UPLOAD_FAIL_NOT_FOUND_TYPE = "TYPE_UPLOAD_FAIL_NOT_FOUND";
    public final static String UPLOAD_FAIL_NET_CODE_499_TYPE = "TYPE_UPLOAD_FAIL_NET_CODE_499";
    public final static String UPLOAD_FAIL_NET_CODE_NOT_200_TYPE = "TYPE_UPLOAD_FAIL_NET_CODE_NOT_200";
    public final static String UPLOAD_FAIL_EXCEPTION_TYPE = "TYPE_UPLOAD_FAIL_EXCEPTION";
    public final static String UPLOAD_SUCCESS_TYPE = "TYPE_UPLOAD_SUCCESS";


    /**
     * Default channel name string.
     */
    public final static String DEFAULT_CHANNEL = "default";


    /**
     * Module name for the order-ring types below.
     */
    public final static String BUSINESS_ORDER_MODULE = "business_order";
    /**
     * Unlike the uppercase type values after it, this value is lowercase, like the module names.
     */
    public final static String ORDER_RING_WHILE_PHONE_MUTE = "order_ring_while_phone_mute";
    public final static String MAX_VOLUME_WHILE_ORDER_RING = "MAX_VOLUME_WHILE_ORDER_RING";
    public final static String STAY_MUTE_WHILE_ORDER_RING = "STAY_MUTE_WHILE_ORDER_RING";
    public final static String MAX_VOLUME_EXCEPTION_WHILE_ORDER_RING = "MAX_VOLUME_EXCEPTION_WHILE_ORDER_RING";
    public final static String ASK_DIALOG_SHOW_WHILE_ORDER_RING = "ASK_DIALOG_SHOW_WHILE_ORDER_RING";

    // Notification ------------------------------------------------------------------------------
    public final static String NOTIFICATION_CHANNEL = "notification_channel";
    /**
     * Polling channel name, with normal and unnormal variants below.
     */
    public final static String POLLING_CHANNEL = "polling_channel";


    public final static String POLLING_CHANNEL_NORMAL = "polling_channel_normal";
    public final static String POLLING_CHANNEL_UNNORMAL = "polling_channel_unnormal";
}
