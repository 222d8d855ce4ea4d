/*
 * Builds the constant query string sent with requests and caches it after the first build. The
 * string combines the configured extra query with SDK, device, OS, app, token, 64-bit and UUID
 * fields, and each key and value is URL-encoded. The first getQuery call blocks until the
 * configuration exists. The other two methods append parts that change per call to the cached
 * string.
 */
package com.meituan.android.common.horn2;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.horn.HornConfiguration;
import com.meituan.android.common.horn.Inner;
import com.meituan.android.common.horn.extra.uuid.IUUIDListener;
import com.meituan.android.common.horn.log.TraceLog;
import com.meituan.android.common.horn.log.TraceLogNode;
import com.sankuai.common.utils.ProcessUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

class QueryGenerator {
    private String query;

    @NonNull
    public String getQuery() {
        if (query != null) {
            return query;
        }

        // init params
        final Map<String, Object> params = new HashMap<>();
        final Map<String, ?> configuredParams = InnerHorn.getConfiguration().extraQuery();
        if (configuredParams != null) {
            // The configured params go in first, so any built-in key set below overwrites an entry
            // with the same name.
            params.putAll(configuredParams);
        }
        params.put("sdkVersion", HornUtils.getSdkVersion());
        params.put("deviceType", Build.MODEL);
        params.put("osVersion", Build.VERSION.RELEASE);
        final Context context = InnerHorn.appContext;
        params.put("appVersion", HornUtils.getAppVersion(context));
        params.put("packageName", HornUtils.getPackageName(context));
        String token = HornUtils.getToken(context);
        params.put("token", TextUtils.isEmpty(token) ? "" : token);
        params.put("is64", ProcessUtils.is64Bit());
        params.put("version", "v1");
        String uuid = null;
        HornConfiguration configuration = InnerHorn.getConfiguration();
        if (configuration.uuidService() != null) {
            uuid = configuration.uuidService().getUUID(context);
        }
        // When no UUID is available yet but a UUID service exists, a UUID is requested with a
        // listener that ignores the result. Because the query is cached, a string built at that
        // point never gains an "id" field.
        if (!TextUtils.isEmpty(uuid)) {
            params.put("id", uuid);
        } else if (configuration.uuidService() != null) {
            configuration.uuidService().requestUUID(context, new IUUIDListener() {
                @Override
                public void notify(Context context, String uuid) {
                }
            });
        }

        StringBuilder uriBuilder = new StringBuilder();
        boolean first = true;
        // HashMap iteration order is unspecified, so the parameter order can vary. For example,
        // a=1 and b=2 may come out as "a=1&b=2" or as "b=2&a=1".
        for (String key : params.keySet()) {
            if (first) {
                first = false;
            } else {
                uriBuilder.append("&");
            }

            // The one-argument URLEncoder.encode uses the platform's default charset.
            uriBuilder.append(URLEncoder.encode(key));
            uriBuilder.append('=');
            uriBuilder.append(URLEncoder.encode(String.valueOf(params.get(key))));
        }

        query = uriBuilder.toString();
        Inner.log(new TraceLog(TraceLogNode.CONST_QUERY).setType("inner_logic").addExtra("constQuery", query).toString());
        return query;
    }

    /**
     * For example, a base of "a=1" with the source "register" gives "a=1&processName=<encoded
     * name>&source=register".
     */
    public String getQueryWithSource(@NonNull String source) {
        return getQuery() + "&" +
                "processName=" + URLEncoder.encode(ProcessUtils.getCurrentProcessName()) +
                "&source=" + URLEncoder.encode(source);
    }

    /**
     * Appends the suffix and the boolean with no separator. For example, "a=1" with "&x=" and true
     * gives "a=1&x=true"; a null suffix adds the text "null".
     */
    public @NonNull String getQueryWithSuffix(@Nullable String suffix, boolean defaultValue) {
        return getQuery() + suffix + defaultValue;
    }
}
