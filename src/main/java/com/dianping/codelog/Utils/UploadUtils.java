package com.dianping.codelog.Utils;

import android.text.TextUtils;

import com.dianping.codelog.IExtraLogInfo;
import com.dianping.codelog.NovaCodeLog;
import com.dianping.networklog.Logan;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Formats code-log entries before they are written. Uploading happens with the Logan files:
 * {@link #upload} hands a ready payload to Logan, so there is no separate upload channel to set up.
 */
public class UploadUtils {

    private static final int MAX_CATEGORY_LENGTH = 256;

    private static volatile boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * The trimmed tag; "" for null or blank.
     */
    public static String formatTag(String tag) {
        return tag == null ? "" : tag.trim();
    }

    /**
     * The category, cut to 256 characters.
     */
    public static String formatCategory(String category) {
        if (category == null) {
            return "";
        }
        return category.length() > MAX_CATEGORY_LENGTH ? category.substring(0, MAX_CATEGORY_LENGTH) : category;
    }

    /**
     * The log text, prefixed with the app id, union id and optional data of the extra log info
     * when one was given at init.
     */
    public static String formatLog(String log) {
        IExtraLogInfo extra = NovaCodeLog.getExtraLogInfo();
        if (extra == null) {
            return log;
        }
        JSONObject head = new JSONObject();
        try {
            if (!TextUtils.isEmpty(extra.getAppId())) {
                head.put("appId", extra.getAppId());
            }
            if (!TextUtils.isEmpty(extra.getUnionId())) {
                head.put("unionId", extra.getUnionId());
            }
            if (extra.getOptionalData() != null) {
                head.put("optional", extra.getOptionalData());
            }
        } catch (JSONException e) {
            return log;
        }
        return head.length() == 0 ? log : head + " " + log;
    }

    /**
     * Hands an online log payload to Logan, which uploads it with its files; the listener learns
     * whether it was taken (an empty payload is not).
     */
    public static void upload(String content, UploadListener listener) {
        boolean taken = false;
        if (!TextUtils.isEmpty(content)) {
            try {
                Logan.w(content, Logan.CODE_LOG);
                taken = true;
            } catch (RuntimeException e) {
                taken = false;
            }
        }
        if (listener == null) {
            return;
        }
        if (taken) {
            listener.onSuccess();
        } else {
            listener.onFail();
        }
    }
}
