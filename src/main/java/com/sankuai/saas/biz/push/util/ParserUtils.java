/*
 * Turns incoming push messages into the app's own models. convertNotifyMsg builds the notification
 * JSON from a PushMessage. The two CheckModel parsers and the two MessageModel parsers read the
 * same fields either from the push URL's query string or from a JSON payload. Missing or
 * unparsable input yields a model with default values rather than an exception. getSwitchValue
 * reads boolean switches from shared storage.
 */
package com.sankuai.saas.biz.push.util;

import android.net.Uri;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dianping.titans.utils.StorageUtil;
import com.sankuai.common.utils.NumberUtils;
import com.sankuai.saas.biz.push.handle.CheckModel;
import com.sankuai.saas.biz.push.handle.MessageModel;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.utils.UriBuilder;

public class ParserUtils {

    private static final String PARSER_UTILS_TAG = "ParserUtils";

    // push sound type -> alert flags
    private static final SparseIntArray SOUND_ALERT_MAP = new SparseIntArray();

    static {
        // Sound types 1 to 3 each map to a single value, while 0 maps to 7. Any type not listed
        // here also gets 7 through the default given at the lookup below.
        SOUND_ALERT_MAP.put(0, 7);
        SOUND_ALERT_MAP.put(1, 1);
        SOUND_ALERT_MAP.put(2, 2);
        SOUND_ALERT_MAP.put(3, 4);
    }

    public static JSONObject convertNotifyMsg(@NonNull PushMessage pushMessage) {
        JSONObject notifyMsg = new JSONObject();
        String urlStr = pushMessage.getUrl();
        Uri urlUri = null;
        if (!TextUtils.isEmpty(urlStr)) {
            try {
                urlUri = Uri.parse(pushMessage.getUrl());
            } catch (Exception e) {
                SaLogger.debugWithThrowable(PARSER_UTILS_TAG, "convertNotifyMsg exception", e);
            }
        } else {
            // With no URL the notification still gets a target: an outside/push route pointing at
            // the empty action. urlUri stays null in this case, so no channel id or name is
            // copied.
            urlStr = UriBuilder.parse("outside/push").addQuery("target", "app/emptyAction").build();
        }

        notifyMsg.put(Constants.OPERATION, "notify");
        notifyMsg.put(Constants.TITLE, pushMessage.getTitle());
        notifyMsg.put(Constants.CONTENT, pushMessage.getContent());
        notifyMsg.put(Constants.URL, urlStr);
        notifyMsg.put(Constants.CHANNEL, pushMessage.getChannel());
        if (urlUri != null) {
            String channelId = urlUri.getQueryParameter(Constants.CHANNEL_ID);
            if (!TextUtils.isEmpty(channelId)) {
                notifyMsg.put(Constants.CHANNEL_ID, channelId);
            }
            String channelName = urlUri.getQueryParameter(Constants.CHANNEL_NAME);
            if (!TextUtils.isEmpty(channelName)) {
                notifyMsg.put(Constants.CHANNEL_NAME, channelName);
            }
        }
        notifyMsg.put(Constants.ALERT, SOUND_ALERT_MAP.get(pushMessage.getSound(), 7));
        notifyMsg.put(Constants.DP_MSG_ID, pushMessage.getPushMsgId());
        return notifyMsg;
    }

    /**
     * Treats a null Uri, a missing parameter and an empty value alike, returning defValue for all
     * three.
     */
    private static String getQueryParamOrDefault(@Nullable Uri uri, String queryKey, String defValue) {
        if (uri == null) {
            return defValue;
        }
        String value = uri.getQueryParameter(queryKey);
        if (TextUtils.isEmpty(value)) {
            return defValue;
        }
        return value;
    }

    public static boolean getSwitchValue(String storageKey, boolean defValue) {
        String switchValue =  StorageUtil.getSharedValue(SaContext.getContext(), storageKey);
        boolean switchOn = defValue;
        try {
            // Boolean.parseBoolean never throws and returns true only for "true" in any letter
            // case. So a stored non-empty value such as "yes" gives false even when defValue is
            // true. Only a missing or empty value keeps defValue.
            if (!TextUtils.isEmpty(switchValue)) {
                switchOn = Boolean.parseBoolean(switchValue);
            }
        } catch (Exception e) {
            SaLogger.debugWithThrowable(PARSER_UTILS_TAG, "getSwitchValue json error", e);
        }
        return switchOn;
    }

    public static CheckModel parseCheckModelByDpPushMsg(@NonNull PushMessage pushMessage) {
        CheckModel checkModel = new CheckModel();
        // An empty or unparsable URL returns a CheckModel with its default field values untouched.
        if (TextUtils.isEmpty(pushMessage.getUrl())) {
            return checkModel;
        }
        Uri uri;
        try {
            uri = Uri.parse(pushMessage.getUrl());
        } catch (Exception e) {
            SaLogger.debugWithThrowable(PARSER_UTILS_TAG, "parseCheckModelByDpPushMsg exception", e);
            return checkModel;
        }
        String checkLogin = getQueryParamOrDefault(uri, "checkLogin", "");
        // Login checking is on by default. A missing checkLogin gives true, and "true" in any
        // letter case gives true. Any other value, such as "1" or "false", gives false.
        checkModel.setChecked(TextUtils.isEmpty(checkLogin) || Boolean.parseBoolean(checkLogin));
        // Each field takes the parameter of the name shown: the tenantId value goes into the user
        // id slot and supportAllStore into the tenant id slot. TenantVerifier and StoreVerifier
        // send these back under the same names.
        checkModel.setUserId(getQueryParamOrDefault(uri, "tenantId", ""));
        checkModel.setStoreId(getQueryParamOrDefault(uri, "storeId", ""));
        checkModel.setTenantId(getQueryParamOrDefault(uri, "supportAllStore", ""));
        return checkModel;
    }

    public static CheckModel parseCheckModelFromJson(@NonNull JSONObject jsonObject) {
        CheckModel checkModel = new CheckModel();
        // Unlike the URL parser, a missing checkLogin here means no login check.
        checkModel.setChecked(jsonObject.containsKey("checkLogin") && jsonObject.getBooleanValue("checkLogin"));
        // Absent keys leave the model's fields at their defaults instead of setting them to null.
        if (jsonObject.containsKey("tenantId")) {
            checkModel.setUserId(jsonObject.getString("tenantId"));
        }
        if (jsonObject.containsKey("storeId")) {
            checkModel.setStoreId(jsonObject.getString("storeId"));
        }
        if (jsonObject.containsKey("supportAllStore")) {
            checkModel.setTenantId(jsonObject.getString("supportAllStore"));
        }
        return checkModel;
    }

    public static int[] toIntArray(@Nullable JSONArray jsonArray) {
        // A null array yields an empty array, never null.
        int length = jsonArray == null ? 0 : jsonArray.size();
        int[] intArray = new int[length];
        for (int i = 0; i < length; i++) {
            intArray[i] = jsonArray.getIntValue(i);
        }
        return intArray;
    }

    public static long[] toLongArray(@Nullable JSONArray jsonArray) {
        int length = jsonArray == null ? 0 : jsonArray.size();
        long[] longArray = new long[length];
        for (int i = 0; i < length; i++) {
            longArray[i] = jsonArray.getLongValue(i);
        }
        return longArray;
    }

    @NonNull
    public static MessageModel parseMessageModelByDpPushMsg(@NonNull PushMessage pushMessage) {
        MessageModel messageModel = new MessageModel();
        if (TextUtils.isEmpty(pushMessage.getUrl())) {
            return messageModel;
        }
        Uri uri;
        try {
            uri = Uri.parse(pushMessage.getUrl());
        } catch (Exception e) {
            SaLogger.debugWithThrowable(PARSER_UTILS_TAG, "parseMessageModelByDpPushMsg exception", e);
            return messageModel;
        }
        // msgId and serialNum come from the URL query with 0 passed as the NumberUtils default. A
        // push without them therefore gets msgId 0 and type 0.
        messageModel.setMsgId(NumberUtils.parseLong(getQueryParamOrDefault(uri, Constants.MSG_ID, ""), 0L));
        messageModel.setType(NumberUtils.parseInt(getQueryParamOrDefault(uri, "serialNum", ""), 0));
        messageModel.setSource("NOTIFICATION");
        // Content holds the push message id, not the message text, in both MessageModel parsers.
        messageModel.setContent(pushMessage.getPushMsgId());
        return messageModel;
    }

    @NonNull
    public static MessageModel parseMessageModelFromJson(@NonNull JSONObject msgObject,
                                                         String dataSource,
                                                         @Nullable PushMessage pushMessage) {
        MessageModel messageModel = new MessageModel();
        if (msgObject.containsKey(Constants.MSG_ID)) {
            messageModel.setMsgId(msgObject.getLongValue(Constants.MSG_ID));
        }
        if (msgObject.containsKey("serialNum")) {
            messageModel.setType(msgObject.getIntValue("serialNum"));
        }
        // Source is whatever the caller passes, whereas the URL parser writes NOTIFICATION.
        messageModel.setSource(dataSource);
        if (pushMessage != null) {
            messageModel.setContent(pushMessage.getPushMsgId());
        }
        return messageModel;
    }

}
