/*
 * Static helpers for the chat feature. They build parameter maps and JSON from the logged-in
 * account and store, decode custom message payloads and chat-list summaries, and read audio
 * settings from local storage or remote config, falling back to built-in defaults. They also
 * format numbers, times and order status codes, and build or route to page URIs. Each call reads
 * the account service, HornService or shared storage afresh, so results follow the current login
 * and store.
 */
package com.sankuai.saas.store.biz.daxiang;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.dianping.titans.utils.StorageUtil;
import com.google.gson.Gson;
import com.sankuai.saas.biz.account.trantor.TrantorAccountService;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.horn.HornService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.store.biz.daxiang.api.ImUserInfo;
import com.sankuai.saas.store.biz.daxiang.model.CustomMessage;
import com.sankuai.saas.store.biz.daxiang.model.IMAudioConfig;
import com.sankuai.saas.store.biz.daxiang.model.IMAudioHornConfig;
import com.sankuai.saas.store.biz.daxiang.model.MultiMerchandiseMessage;
import com.sankuai.xm.im.message.bean.GeneralMessage;
import com.sankuai.xm.ui.entity.UIChatlistInfo;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Utils {
    private static final String LOG_TAG = "DaxiangUtils";
    private static final DecimalFormat INTEGER_FORMAT = new DecimalFormat();
    private static Gson gson = new Gson();

    static {
        INTEGER_FORMAT.applyPattern(",###,##0");
    }

    /**
     * Builds a JSON object string with poi_id and poi_name. user_id and wm_poi_id are added only
     * when userInfo is non-null, so a null userInfo yields just the two store keys.
     */
    public static String buildPoiJson(String poiId, String poiName, ImUserInfo userInfo) {
        JSONObject object = new JSONObject();
        object.put("poi_id", poiId);
        object.put("poi_name", poiName);
        if (userInfo != null) {
            object.put("user_id", userInfo.userId);
            object.put("wm_poi_id", userInfo.poiId);
        }
        return object.toString();
    }

    /**
     * Returns a fresh mutable map on each call. user_id appears only when logged in. tenant_id,
     * poi_name and poi_id appear together, and only when both the store id and the store info map
     * are present, so a logged-out user with no store gets just isDebug.
     */
    public static HashMap<String, Object> buildCommonParams() {
        AccountService accountService = com.sankuai.saas.framework.BundlePlatform.getService(TrantorAccountService.class);
        HashMap<String, Object> params = new HashMap<>();
        if (accountService.isLogin()) {
            params.put("user_id", accountService.getUserId());
        }
        if (accountService.getStoreId() != null && accountService.getStoreInfo() != null) {
            params.put("tenant_id", accountService.getTenantId());
            params.put("poi_name", accountService.getStoreInfo().get("poiName"));
            params.put("poi_id", accountService.getStoreId());
        }
        params.put("isDebug", Boolean.valueOf(SaContext.isBeta()));
        return params;
    }

    /**
     * Same keys and conditions as buildCommonParams, plus click_from, which is 0 when opened from
     * a bottom sheet and 1 otherwise.
     */
    public static HashMap<String, Object> buildCommonParamsWithClickFrom(boolean isBottomSheet) {
        AccountService accountService = com.sankuai.saas.framework.BundlePlatform.getService(TrantorAccountService.class);
        HashMap<String, Object> params = new HashMap<>();
        if (accountService.isLogin()) {
            params.put("user_id", accountService.getUserId());
        }
        if (accountService.getStoreId() != null && accountService.getStoreInfo() != null) {
            params.put("tenant_id", accountService.getTenantId());
            params.put("poi_name", accountService.getStoreInfo().get("poiName"));
            params.put("poi_id", accountService.getStoreId());
        }
        params.put("isDebug", Boolean.valueOf(SaContext.isBeta()));
        params.put("click_from", Integer.valueOf(isBottomSheet ? 0 : 1));
        return params;
    }

    /**
     * Expects the message content to be a JSON object whose data field is itself an object. That
     * object is serialized again with fastjson and then mapped by Gson onto the given type, so T
     * is whatever the caller assigns it to, unchecked.
     */
    public static <T> T parseMessageData(GeneralMessage message, Type type) {
        try {
            JSON json = ((JSONObject) JSON.parse(message.getContent())).getJSONObject("data");
            return new Gson().fromJson(json.toJSONString(), type);
        } catch (Exception e) {
            SaLogger.debugWithThrowable("IM", "convertMessage exception", e);
            return null;
        }
    }

    /**
     * Rewrites messageSummary in place on the given items and returns the same list. A null input
     * returns an immutable empty list instead.
     */
    public static List<UIChatlistInfo> applyChatlistSummaries(List<UIChatlistInfo> lastMessages) {
        if (lastMessages == null) {
            return Collections.emptyList();
        }
        for (UIChatlistInfo info : lastMessages) {
            if (info.lastMessage instanceof GeneralMessage) {
                CustomMessage customMessage = CustomMessage.convertMessage((GeneralMessage) info.lastMessage);
                if (customMessage != null) {
                    // Only custom types 0 and 102 get a fixed bracketed summary. Other types,
                    // messages that fail to convert and entries whose last message is not a
                    // GeneralMessage keep their existing summary.
                    int i = customMessage.type;
                    if (i == 0) {
                        info.messageSummary = "[\u5546\u54c1\u4fe1\u606f]";
                    } else if (i == 102) {
                        info.messageSummary = "[\u8ba2\u5355\u4fe1\u606f]";
                    }
                }
            }
        }
        return lastMessages;
    }

    /**
     * Keeps at most two fraction digits and drops trailing zeros: 3.14159 gives 3.14, 2.50 gives
     * 2.5 and 2.0 gives 2. A new formatter is made per call because DecimalFormat instances are
     * not thread-safe.
     */
    public static String formatDouble(double value) {
        return new DecimalFormat("#.##").format(value);
    }

    /**
     * Takes seconds since the epoch and multiplies by 1000 for Date's milliseconds. The pattern
     * omits the year and uses the device time zone, so 60 shows as 01-01 08:01 in a UTC+8 zone. A
     * new SimpleDateFormat per call avoids sharing a non-thread-safe formatter.
     */
    public static String formatTimestamp(long timestamp) {
        Date date = new Date(timestamp * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
        return sdf.format(date);
    }

    /**
     * Reads a JSON string stored under im_audio_config. A missing, empty or unparseable value
     * falls back to IMAudioConfig.DEFAULT_CONFIG, so those cases yield the default rather than
     * null.
     */
    public static IMAudioConfig getAudioConfig() {
        String audioConfigString = StorageUtil.getSharedValue(SaContext.getContext(), "im_audio_config");
        IMAudioConfig audioConfig = null;
        if (!TextUtils.isEmpty(audioConfigString)) {
            try {
                audioConfig = new Gson().fromJson(audioConfigString, IMAudioConfig.class);
            } catch (Exception e) {
                SaLogger.debugWithThrowable("DaxiangUtils", "audioConfigString json error", e);
            }
        }
        return audioConfig == null ? IMAudioConfig.DEFAULT_CONFIG : audioConfig;
    }

    /**
     * Same fallback pattern as getAudioConfig, but the JSON comes from HornService, looked up with
     * empower_native_config and localIMMessageAudioConfig. The null default lets an absent entry
     * reach DEFAULT_HORN_CONFIG.
     */
    public static IMAudioHornConfig getAudioHornConfig() {
        HornService hornService = com.sankuai.saas.framework.BundlePlatform.getService(HornService.class);
        IMAudioHornConfig config = null;
        String hornConfigString = hornService.getString("empower_native_config", "localIMMessageAudioConfig", null);
        if (!TextUtils.isEmpty(hornConfigString)) {
            try {
                config = gson.fromJson(hornConfigString, IMAudioHornConfig.class);
            } catch (Exception e) {
                SaLogger.debugWithThrowable("DaxiangUtils", "hornConfigString json error", e);
            }
        }
        return config == null ? IMAudioHornConfig.DEFAULT_HORN_CONFIG : config;
    }

    /**
     * Does nothing unless the message, its products and the configured bundle URL are all present.
     * The URL must already carry a query, since the spu list is appended after an ampersand. The
     * list is written as Gson JSON and URI-encoded so that its braces and quotes survive routing.
     */
    public static void openMultiMerchandise(Context context, MultiMerchandiseMessage multiMerchandiseMessage) {
        if (multiMerchandiseMessage != null && multiMerchandiseMessage.products != null) {
            String url = ImPluginConfig.getInstance().getMerchandiseRecommendBundleUrl();
            if (!TextUtils.isEmpty(url)) {
                String uri = url + "&mrn_extra_data=" + Uri.encode(new Gson().toJson(multiMerchandiseMessage.products.spuList));
                com.sankuai.saas.framework.BundlePlatform.route(context, uri);
            }
        }
    }

    /**
     * A non-empty HornService order_detail_url replaces Constants.orderMrnUrlFormat. Whichever is
     * chosen is used as a format string filled with the app name, and then the channel and order
     * ids are appended unencoded.
     */
    public static void openOrderDetail(Context context, String avaOrderId, String avaId) {
        HornService hornService = com.sankuai.saas.framework.BundlePlatform.getService(HornService.class);
        String orderDetailUrl = hornService.getString("order_detail_url", null);
        String url = String.format(StringUtils.getOrDefaultIfEmpty(orderDetailUrl, Constants.orderMrnUrlFormat), SaContext.getAppName());
        if (!TextUtils.isEmpty(url)) {
            String uri = url + "&channelId=" + avaId + "&channelOrderId=" + avaOrderId;
            com.sankuai.saas.framework.BundlePlatform.route(context, uri);
        }
    }

    /**
     * Unlike openOrderDetail, there is no config override or emptiness check: it always routes to
     * the order search format, with im-chatlist as the origin route name.
     */
    public static void openOrderRoute(Context context, String avaOrderId, String avaId) {
        String url = String.format(Constants.orderSearchMrnUrlFormat, SaContext.getAppName());
        String uri = url + "&fromRouteName=im-chatlist&channelId=" + avaId + "&orderId=" + avaOrderId;
        com.sankuai.saas.framework.BundlePlatform.route(context, uri);
    }

    /**
     * Uri.Builder percent-encodes each query value, so title and chatPageConfig may contain spaces
     * or JSON. The numeric ids become decimal strings through string concatenation, and the
     * session type is fixed to pub-proxy.
     */
    public static String buildChatlistUri(long miChatId, long userId, long appId, long channelId, String title, String chatPageConfig) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("shuguopai").authority("mrn").appendQueryParameter("mrn_biz", "sgemp").appendQueryParameter("mrn_entry", "empower-im-chatlist").appendQueryParameter("mrn_component", "empower-im-chatlist").appendQueryParameter("uid", miChatId + "").appendQueryParameter("peeruid", userId + "").appendQueryParameter("sessionType", "pub-proxy").appendQueryParameter("peerAppId", appId + "").appendQueryParameter("channelId", channelId + "").appendQueryParameter("chatPageConfig", chatPageConfig).appendQueryParameter("title", title);
        return builder.build().toString();
    }

    /**
     * Defaults to false when the flag is absent. That keeps Actions.jumpToSession on the
     * startSession path instead of routing to the chat-list page.
     */
    public static boolean isNewImEnabled() {
        HornService hornService = com.sankuai.saas.framework.BundlePlatform.getService(HornService.class);
        return hornService.getBoolean("empower_native_config", "enable_new_im", false);
    }

    /**
     * Maps order status codes to fixed display strings. Codes 1 and 2 share one string, 10 and 16
     * share one, and 6 and 13 return the same string. Any other code, including 3, 5, 11 and 12,
     * gets the fallback text.
     */
    public static String getOrderStatusText(int orderStatus) {
        switch (orderStatus) {
            case 1:
            case 2:
                return "\u5df2\u4e0b\u5355";
            case 4:
                return "\u5df2\u63a5\u5355";
            case 6:
                return "\u914d\u9001\u4e2d";
            case 7:
                return "\u5df2\u9001\u8fbe";
            case 8:
                return "\u5df2\u5b8c\u6210";
            case 9:
                return "\u5df2\u53d6\u6d88";
            case 10:
            case 16:
                return "\u5df2\u9000\u6b3e";
            case 13:
                return "\u914d\u9001\u4e2d";
            default:
                return "\u672a\u77e5\u72b6\u6001";
        }
    }
}
