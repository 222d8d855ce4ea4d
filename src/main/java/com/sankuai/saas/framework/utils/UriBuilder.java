package com.sankuai.saas.framework.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.framework.BundleContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class UriBuilder {

    /**
     * Kept in insertion order and, except via addRawQuery, stored already encoded; duplicate keys
     * are allowed and each one is written.
     */
    private final List<Pair<String, String>> queryParams = new ArrayList<>();
    /**
     * Distinct non-empty strings in the order first added, since addCondition skips repeats.
     */
    private final List<String> conditions = new ArrayList<>();

    /**
     * -1 means unset, and build writes __requestCode only when this is 0 or more.
     */
    private int requestCode = -1;

    private String scheme = BundleContext.getDefaultScheme();
    private String host;
    private String path;
    private String principal;

    /**
     * Uri.getQueryParameterNames yields each name once and getQueryParameter returns the first
     * decoded value, so repeated keys collapse to their first value; addQuery then encodes that
     * value again for build.
     */
    public static UriBuilder parse(String uriStr) {
        uriStr = RouteUtils.withDefaultScheme(uriStr);
        Uri uri = Uri.parse(uriStr);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        String path = uri.getPath();
        UriBuilder builder = UriBuilder.create().setScheme(scheme).setHost(host).setPath(path);
        Set<String> paramNames = uri.getQueryParameterNames();
        for (String paramName : paramNames) {
            String paramValue = uri.getQueryParameter(paramName);
            // Empty values are dropped here, which also keeps addQuery's non-empty check from
            // failing.
            if (TextUtils.isEmpty(paramValue)) {
                continue;
            }
            if (TextUtils.equals(paramName, "__requestCode")) {
                // A value that does not parse as an int becomes 0, and a parsed value outside
                // 0..32767 goes to setRequestCode's range check.
                builder.setRequestCode(NumberUtils.parseIntOr(paramValue, 0));
                continue;
            }
            if (TextUtils.equals(paramName, "__conditions")) {
                // A value that is not a JSON array gives null and adds no conditions; each element
                // goes through addCondition, so repeats are skipped and empty elements meet its
                // non-empty check.
                JSONArray array = JsonParser.parseJsonArray(paramValue);
                int conditionsSize = array == null ? 0 : array.size();
                for (int i = 0; i < conditionsSize; i++) {
                    builder.addCondition(array.getString(i));
                }
                continue;
            }
            builder.addQuery(paramName, uri.getQueryParameter(paramName));
        }
        return builder;
    }

    public UriBuilder addCondition(@NonNull String condition) {
        Preconditions.requireNonEmptyWithMessage(condition, "the condition shouldn't be empty");
        if (!conditions.contains(condition)) {
            conditions.add(condition);
        }
        return this;
    }


    /**
     * Stores the value as given, so the caller must pass it already encoded, unlike addQuery.
     */
    public UriBuilder addRawQuery(@NonNull String key, @NonNull String value) {
        Preconditions.requireNonEmptyWithMessage(key, "the query key shouldn't be empty");
        Preconditions.requireNonEmptyWithMessage(value, "the query value shouldn't be empty");
        queryParams.add(Pair.create(key, value));
        return this;
    }

    public UriBuilder addQuery(@NonNull String key, @NonNull String value) {
        Preconditions.requireNonEmptyWithMessage(key, "the query key shouldn't be empty");
        Preconditions.requireNonEmptyWithMessage(value, "the query value shouldn't be empty");
        // Encoding on entry lets build append the value verbatim, e.g. "a b&c" is stored as
        // "a%20b%26c".
        queryParams.add(Pair.create(key, Uri.encode(value)));
        return this;
    }

    public String build() {
        Preconditions.requireNonEmptyWithMessage(scheme, "the uri scheme shouldn't be empty");
        // A URI needs either a host or a principal.
        Preconditions.checkArgumentWithMessage(!(TextUtils.isEmpty(host) && TextUtils.isEmpty(principal)),
                "the uri host or principal shouldn't be empty");
        StringBuilder uriBuilder = new StringBuilder();
        uriBuilder.append(scheme).append("://");
        // A principal replaces host and path entirely; otherwise the path is appended with no
        // separator, so it must begin with "/" as Uri.getPath returns it.
        if (!TextUtils.isEmpty(principal)) {
            uriBuilder.append(principal);
        } else {
            uriBuilder.append(host);
            if (!TextUtils.isEmpty(path)) {
                uriBuilder.append(path);
            }
        }
        boolean queryAppended = false;
        if (queryParams.size() > 0) {
            queryAppended = true;
            uriBuilder.append('?');
            for (Pair<String, String> queryParam : queryParams) {
                uriBuilder.append(queryParam.first)
                        .append('=')
                        .append(queryParam.second)
                        .append("&");
            }
            // Drops the '&' left after the last pair.
            uriBuilder.deleteCharAt(uriBuilder.length() -1);
        }
        if (requestCode >= 0) {
            uriBuilder.append(queryAppended ? '&' : '?')
                    .append("__requestCode")
                    .append('=')
                    .append(requestCode);
            queryAppended = true;
        }
        if (conditions.size() > 0) {
            uriBuilder.append(queryAppended ? '&' : '?')
                    .append("__conditions")
                    .append('=')
                    .append(Uri.encode(JSON.toJSONString(conditions)));
        }
        return uriBuilder.toString();
    }

    /**
     * Unlike parse, this keeps empty values, treats reserved names such as __requestCode as plain
     * queries and skips addQuery's checks; it appends to existing queries rather than replacing
     * them.
     */
    public UriBuilder fromIntent(@NonNull Intent intent) {
        Uri uri = intent.getData();
        if (uri != null) {
            Set<String> paramNames = uri.getQueryParameterNames();
            for (String paramName : paramNames) {
                String paramValue = uri.getQueryParameter(paramName);
                if (TextUtils.isEmpty(paramName) || paramValue == null) {
                    continue;
                }
                queryParams.add(Pair.create(paramName, Uri.encode(paramValue)));
            }
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.size() > 0) {
            Set<String> paramNames = bundle.keySet();
            for (String paramName : paramNames) {
                // Bundle.getString returns null for extras that are not strings, so those are
                // skipped.
                String paramValue = bundle.getString(paramName);
                if (TextUtils.isEmpty(paramName) || paramValue == null) {
                    continue;
                }
                queryParams.add(Pair.create(paramName, Uri.encode(paramValue)));
            }
        }
        return this;
    }

    public UriBuilder setHost(@NonNull String host) {
        // Guarded against a set principal, because build ignores host and path whenever a
        // principal is present.
        Preconditions.requireEmpty(principal);
        this.host = host;
        return this;
    }

    public UriBuilder setPath(@NonNull String path) {
        Preconditions.requireEmpty(principal);
        this.path = path;
        return this;
    }

    public UriBuilder setPrincipal(@NonNull String principal) {
        Preconditions.requireEmpty(host);
        Preconditions.requireEmpty(path);
        this.principal = principal;
        return this;
    }

    /**
     * The annotation and the runtime check both limit the code to 0..32767, the range parse and
     * build exchange.
     */
    public UriBuilder setRequestCode(@IntRange(from = 0L, to = 32767L)
                                                 int requestCode) {
        Preconditions.checkInRangeWithMessage(requestCode,
                0,
                32767,
                Preconditions.lenientFormat("the requestCode %s must be greater than %s and less than %s",
                        requestCode,
                        0,
                        32767));
        this.requestCode = requestCode;
        return this;
    }

    public static UriBuilder create() {
        return new UriBuilder();
    }

    public UriBuilder setScheme(@NonNull String scheme) {
        this.scheme = scheme;
        return this;
    }

    @Override
    public String toString() {
        // Delegates to build, so it runs the same checks on scheme and host or principal.
        return build();
    }
}
