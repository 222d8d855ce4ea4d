/*
 * Shared string constants for the order bundle: the Horn key for polling settings, switch keys for
 * push acknowledgements, API base URLs, query-parameter names, and the scene, module and event
 * codes used in CodeLogService reports.
 */
package com.sankuai.saas.biz.order;

public class Constants {

    public static final String POLLING_HORN_CONFIG_KEY = "orderPollingConfig";

    public static final String ENABLE_AUDIO_PUSH_ACK_KEY = "enable_order_audio_push_ack_key";
    public static final String ENABLE_PRINT_PUSH_ACK_KEY = "enable_order_print_push_ack_key";

    /**
     * Base URL for polling, print-info and print acknowledgement requests; audio push
     * acknowledgements go to BAICHUAN_API_URL instead.
     */
    public static final String PICK_SELECT_API_URL = "https://order-api.example";

    public static final String BAICHUAN_API_URL = "https://push-api.example";

    public static final String SCENE_BIZ_ORDER = "biz_order";

    // 轮询报警
    public static final String MODULE_ORDER_POLLING = "order_polling";
    // 轮询接口失败
    public static final String EVENT_API_FAIL = "api_fail";
    // 小票信息失败
    public static final String EVENT_PRINT_INFO_FAIL = "print_info_fail";
    // 轮询间隔错误
    public static final String EVENT_INTERVAL_ERROR = "interval_error";

    // 音频推送回执
    public static final String MODULE_AUDIO_ACK = "audio_ack";
    // 音频推送回执接口失败
    public static final String EVENT_AUDIO_ACK_API_FAIL = "audio_ack_api_fail";

    // 小票打印推送回执
    public static final String MODULE_PRINT_ACK = "print_ack";
    // 小票打印推送回执接口失败
    public static final String EVENT_PRINT_ACK_API_FAIL = "print_ack_api_fail";

    /**
     * Query-parameter names under which OrderManager sends the store and tenant ids on every
     * request.
     */
    public static final String STORE_ID_KEY = "storeId";
    public static final String TENANT_ID_KEY = "tenantId";

    public static final String ROBUST_TYPE = "robust";
    public static final String LOAD_TYPE = "load";
    public static final String INIT_TYPE = "init";
}
