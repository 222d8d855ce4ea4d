/*
 * Reads typed launch parameters from an Intent, a Fragment's argument Bundle, or a Uri, and builds
 * bundle names and query strings from them. Each entry point unpacks its source into a Bundle and
 * a Uri and passes both to one of the getXxxParam readers. Those readers give the Uri precedence
 * over the Bundle and return a default when the key is empty or the value is absent. For
 * fragments, the Uri is read from the arguments under ARG_KEY instead of from an Intent.
 */
package com.meituan.android.mrn.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.util.Locale;

public class IntentUtil {

    private IntentUtil() {
        // utility class
    }

    /**
     * Key under which a fragment's argument Bundle holds its launch Uri; getBooleanFromFragment
     * reads it.
     */
    public static final String ARG_KEY = "mrn_arg";

    public static String getStringFromIntent(Intent intent, String key) {
        if (intent == null) {
            return null;
        }

        Bundle bundle = intent.getExtras();
        Uri data = intent.getData();

        // Both extras and data are passed on; when the Intent carries a data Uri, only its query
        // is searched and the extras are ignored.
        return IntentUtil.getStringParam(bundle, data, key);
    }

    public static int getIntFromIntent(Intent intent, String key, int fallback) {
        if (intent == null) {
            return fallback;
        }

        Bundle bundle = intent.getExtras();
        Uri data = intent.getData();

        return IntentUtil.getIntParam(bundle, data, key, fallback);
    }

    public static boolean getBooleanFromIntent(Intent intent, String key, boolean fallback) {
        if (intent == null) {
            return fallback;
        }

        Bundle bundle = intent.getExtras();
        Uri data = intent.getData();

        return IntentUtil.getBooleanParam(bundle, data, key, fallback);
    }

    public static boolean getBooleanFromActivity(Activity activity, String key, boolean fallback) {
        if (activity == null || activity.getIntent() == null) {
            return fallback;
        }
        return IntentUtil.getBooleanFromIntent(activity.getIntent(), key, fallback);
    }

    public static boolean getBooleanFromFragment(Fragment fragment, String key, boolean fallback) {
        if (fragment == null || fragment.getArguments() == null) {
            return fallback;
        }

        Bundle bundle = fragment.getArguments();
        // 此处ARG_KEY为bundle中存放Uri的对应key
        Uri data = fragment.getArguments().getParcelable(ARG_KEY);

        return IntentUtil.getBooleanParam(bundle, data, key, fallback);
    }

    /**
     * 从bundle或者uri获取boolean参数
     * 对于uri，只在uri的query部分寻找，token组成部分不支持，即不对bizName/entryName/version做解析
     */
    public static boolean getBooleanParam(@Nullable Bundle bundle, @Nullable Uri uri, String key, boolean fallback) {
        if (TextUtils.isEmpty(key)) {
            return fallback;
        }

        // When a Uri is present the Bundle is never consulted, even if the query lacks the key.
        // Uri.getBooleanQueryParameter returns false for "false" or "0" in any case, true for any
        // other value, and fallback for a missing key.
        if (uri != null) {
            return uri.getBooleanQueryParameter(key, fallback);
        }

        if (bundle == null) {
            return fallback;
        }

        return bundle.getBoolean(key, fallback);
    }

    /**
     * 从bundle或者uri获取int参数
     * 对于uri，只在uri的query部分寻找，token组成部分不支持，即不对bizName/entryName/version做解析
     */
    public static int getIntParam(@Nullable Bundle bundle, @Nullable Uri uri, String key, int fallback) {
        if (TextUtils.isEmpty(key)) {
            return fallback;
        }

        if (uri != null) {
            // Unlike the boolean and string readers, a missing or non-numeric query value falls
            // through to the Bundle. parseInt throws NumberFormatException for null or "abc", so
            // with ?n=abc and a Bundle holding n=5 the result is 5.
            String result = uri.getQueryParameter(key);
            try {
                return Integer.parseInt(result);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        if (bundle == null) {
            return fallback;
        }

        return bundle.getInt(key, fallback);
    }

    /**
     * 从bundle或者uri获取String参数
     * 对于uri，只在uri的query部分寻找，token组成部分不支持，即不对bizName/entryName/version做解析
     */
    @Nullable
    public static String getStringParam(@Nullable Bundle bundle, @Nullable Uri uri, String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }

        // Returns the query value, or null when the key is absent; the Bundle is not used once a
        // Uri exists.
        if (uri != null) {
            return uri.getQueryParameter(key);
        }

        if (bundle == null) {
            return null;
        }

        return bundle.getString(key);
    }

    /**
     * 根据配置信息建立bundleName
     */
    @Nullable
    public static String buildBundleName(@Nullable Uri uri) {

        if (uri == null) {
            return null;
        }

        // Only the query is read, so ...?mrn_biz=foo&mrn_entry=bar gives "rn_foo_bar"; a missing
        // parameter is formatted as "null", giving for example "rn_foo_null".
        String bizName = IntentUtil.getStringParam(null, uri, "mrn_biz");
        String entryName = IntentUtil.getStringParam(null, uri, "mrn_entry");

        // 特别注意一下, bundle的命名不要变化就好了
        return String.format(Locale.ENGLISH, "%s_%s_%s", "rn", bizName, entryName);
    }

    /**
     * 拼接参数到URL后面
     *
     * @param originalUri 原始字符串
     * @param key         query键
     * @param value       query值
     * @return 拼接后的字符串
     */
    public static String appendQueryParam(@Nullable String originalUri,
                                          @Nullable String key, @Nullable Object value) {
        // Returns the input unchanged when there is nothing to add, including a value whose
        // toString is empty.
        if (TextUtils.isEmpty(originalUri) || TextUtils.isEmpty(key) ||
                value == null || TextUtils.isEmpty(value.toString())) {
            return originalUri;
        }
        // Joins with "?" when there is no query part yet, else with "&", and appends the key and
        // value as given, without encoding.
        return originalUri + (originalUri.contains("?") ? "&" : "?") + key + "=" + value.toString();
    }
}
