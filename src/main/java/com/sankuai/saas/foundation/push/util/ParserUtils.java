/*
 * Static helpers that turn incoming push data into usable values: a server timestamp from a Shark
 * byte payload, a query parameter with a fallback, and a full PushMessage built from its JSON
 * text.
 */
package com.sankuai.saas.foundation.push.util;

import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.sankuai.saas.foundation.push.model.ChannelInfo;
import com.sankuai.saas.foundation.push.model.PushMessage;
import com.sankuai.saas.framework.utils.JsonParser;

/**
 * 解析工具类
 */
public class ParserUtils {

    /**
     * 禁用构造函数
     */
    private ParserUtils() {
        // Thrown even when the private constructor is reached through reflection, so no instance
        // can be created.
        throw new IllegalStateException("shouldn't init instance");
    }

    /**
     * 从Shark消息中解析出服务端时间戳。
     *
     * @param resp Shark消息
     * @return 服务端时间戳
     */
    @Nullable
    public static Long getServerTSFromSharkPush(final byte[] resp) {
        // Bytes are decoded with the platform default charset; resp must not be null, because the
        // String constructor rejects a null array.
        final JSONObject jsonObject = JsonParser.parseJsonObject(new String(resp));
        // Returns null both when parsing yields no object and when the object lacks serverTS.
        return jsonObject != null && jsonObject.containsKey("serverTS") ? jsonObject.getLong("serverTS") : null;
    }

    public static String getUriString(@Nullable final Uri uri, final String key, final String defaultValue) {
        if (uri == null) return defaultValue;
        final String val = uri.getQueryParameter(key);
        // A null uri, an absent parameter and an empty value all yield defaultValue.
        return TextUtils.isEmpty(val) ? defaultValue : val;
    }

    @Nullable
    public static PushMessage parsePushMsg(@Nullable final String jsonStr) {
        final JSONObject json = com.sankuai.saas.common.util.parser.JsonParser.parseJsonObject(jsonStr);
        // A null result from the parser, or an empty object such as {}, yields null rather than a
        // blank message.
        if (json == null || json.size() == 0) return null;

        final PushMessage msg = new PushMessage();
        msg.setAppName(json.getString("appname"));
        msg.setPushToken(json.getString("pushtoken"));
        msg.setPushMsgId(json.getString("pushmsgid"));
        msg.setTitle(json.getString("title"));
        msg.setContent(json.getString("content"));
        msg.setUrl(json.getString("url"));
        // Numeric keys use the Value getters, so a missing key becomes 0 instead of null; for
        // example, an absent sound gives 0.
        msg.setSound(json.getIntValue("sound"));
        msg.setExpired(json.getLongValue("expired"));
        msg.setChannel(json.getIntValue("channel"));
        msg.setPushChannel(json.getIntValue("pushchannel"));
        msg.setGroupId(json.getString("groupid"));
        // passthrough is an integer flag, and only 1 maps to true.
        msg.setPassThrough(json.getIntValue("passthrough") == 1);
        msg.setBadgeNum(json.getIntValue("badgenum"));
        msg.setSdkVersion(json.getString("sdkVersion"));
        msg.setExtra(json.getJSONObject("extra"));
        // A missing channelInfo key gives a null string, which Gson turns into a null ChannelInfo.
        msg.setChannelInfo(new Gson().fromJson(json.getString("channelInfo"), ChannelInfo.class));
        // The untouched input is kept, so the original JSON is still available after parsing.
        msg.setRawMessage(jsonStr);

        return msg;
    }
}
