/*
 * Shared constants and defaults for the daxiang IM bundle: the channel seed config, route formats,
 * storage keys, feature flags, request codes and message texts. Most fields are public static and
 * several are not final, so other code can reassign them at runtime.
 */
package com.sankuai.saas.store.biz.daxiang;

public class Constants {

    public static final int DEFAULT_FLAG = 1;

    /**
     * The JSON array that Channel.loadChannels parses when horn has no im_channel_config; its
     * first entry's imChannelId matches defaultImChannelId.
     */
    public static String defaultChannelConfig =
            "[{\"imChannelId\": 1001, \"bizChannelId\": \"100\", \"defaultTitle\": \"平台用户\", \"defaultSender\": \"平台用户\"},"
                    + "{\"imChannelId\": 1078, \"bizChannelId\": \"200\", \"defaultTitle\": \"饿了么用户\", \"defaultSender\": \"饿了么用户\"},"
                    + "{\"imChannelId\": 1177, \"bizChannelId\": \"300\", \"defaultTitle\": \"京东用户\", \"defaultSender\": \"京东用户\"}]";

    /**
     * The single %s is filled with the URI scheme; orderSearchMrnUrlFormat below works the same
     * way.
     */
    public static String orderMrnUrlFormat =
            "%s://mrn?mrn_biz=supermarket&mrn_entry=ocmsOrder&mrn_component=ocmsOrderDetail";

    public static String orderSearchMrnUrlFormat =
            "%s://mrn?mrn_biz=supermarket&mrn_entry=order-assist-mrn&mrn_component=OrderSearch";

    public static short defaultImChannelId = 1001;

    public static short defaultMessageType = 4;

    /**
     * The chat banner fetches the customer's latest order only in chats of this channel (the
     * default channel's customers, whose messages carry their user and store ids) and only while
     * this is on.
     */
    public static final short ORDER_TIPS_SCENE = 1001;

    public static final boolean ORDER_TIPS_ENABLED = true;

    /**
     * Defaults to false until it is assigned.
     */
    public static boolean enabled;

    public static String onlineAppId = "shangou_online_m";

    public static String onlineChannelCode = "c_shangou_online_m_bn4z9mwb";

    public static String imDetailPageName = "im_detail";

    public static String onlineMcCode = "b_shangou_online_m_89dgb5mo_mc";

    public static String currentImIdKey = "im.current.id";

    public static String currentImTokenKey = "im.current.token";

    public static String currentPoiIdKey = "im.current.poi.id";

    public static String currentPoiNameKey = "im.current.poi.name";

    public static final String orderTipsKey = "daxiang_order_tips_key";

    /**
     * The two texts differ only in their final phrase, order details versus order information, and
     * both carry the %%%status%%%, %%%time%%% and %%%price%%% markers.
     */
    public static final String orderTipsDetailText = "该用户最近订单%%%status%%%下单时间：%%%time%%% 金额：%%%price%%% 点击查看订单详情 >";

    public static final String orderTipsInfoText = "该用户最近订单%%%status%%%下单时间：%%%time%%% 金额：%%%price%%% 点击查看订单信息 >";

    public static final String storeApiHost = "https://storeapi-empower.example";

    public static final String qnhHost = "https://qnh.example";

    /**
     * 401 and 402 are the HTTP status codes for Unauthorized and Payment Required.
     */
    public static final int CODE_UNAUTHORIZED = 401;

    public static final int CODE_PAYMENT_REQUIRED = 402;

    public static final String localImAudioConfigKey = "localIMMessageAudioConfig";

    public static final String bundleName = "daxiang";

    public static final String actionConnect = "connect";

    public static final String actionDownload = "download";

    public static final String actionJump = "jump";


    public static final int MSG_TYPE_ORDER = 102;
    public static final int MSG_TYPE_PRODUCT = 104;

    public static final String actionSession = "session";

    public static final String actionOfflineSession = "offline_session";

    public static final String unsupportedTipsKey = "daxiang_unsupported_tips";

    public static final String supportedViewTypeKey = "daxiang_supported_view_type";

    public static final int STATE_IDLE = 0;

    public static final int BUFFER_SIZE_SMALL = 128;

    /**
     * Both values fall inside UriBuilder.setRequestCode's range of 0..32767.
     */
    public static final int REQUEST_CODE_ORDER = 12800;
    public static final int REQUEST_CODE_ORDER_DETAIL = 12801;

    /**
     * Ten placeholders in order: the scheme twice (the outer push and the chat target), then
     * chatId, uid, channel, appId and category as %d, so String.format needs integer arguments
     * there, then title, _storeId and chatPageConfig as %s; the format itself does not encode the
     * %s values.
     */
    public static final String chatPushUrlFormat = "%s://outside/push?target=%s://chat&chatId=%d&uid=%d&channel=%d&appId=%d&category=%d&title=%s&_storeId=%s&chatPageConfig=%s";

}
