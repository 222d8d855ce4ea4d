/*
 * Carries one routing request: the context, the raw URI string, and the scheme, host, path and
 * query parameters taken from it. The public constructor parses the URI once. It takes two
 * reserved query keys out of the parameter map: one becomes the request code, and the other is
 * read as a JSON array of condition names. Getters return read-only views. To change a message,
 * copy it with toBuilder, edit the builder and build a new instance. Builder.build recomputes
 * hostAndPath from host and path.
 */
package com.sankuai.saas.framework.route.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.sankuai.saas.framework.utils.NumberUtils;
import com.sankuai.saas.framework.utils.Preconditions;
import com.sankuai.saas.framework.utils.RouteUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>路由数据实体,在初始构建时分解Uri,并提取相应属性</p>
 */
public final class RouteMessage {

    /**
     * 对应的安卓上下文。有些可以直接采用应用的全局，有些还是必须使用当前Activity
     */
    private final Context context;

    /**
     * 原始的未加工过的意图Uri
     */
    private final String rawUri;

    /**
     * 意图Uri Scheme;
     */
    private String scheme;
    /**
     * 目标Host
     */
    private String host;
    /**
     * 路由跳转页面path
     */
    private String path;
    /**
     * host+path
     */
    private String hostAndPath;

    /**
     * 用户传入的扩展参数（Uri中的查询参数），在路由过程中传递
     */
    private final Map<String, String> params = new LinkedHashMap<>();

    /**
     * 使用外部请求码的情况下，提取标记
     */
    private int requestCode = -1;

    /**
     * 默认的路由自定义条件检测参数
     */
    private final List<String> conditions = new ArrayList<>();


    /**
     * 提取scheme，host，path
     */
    private void parseUri(@NonNull Uri uri) {
        scheme = uri.getScheme();
        host = uri.getHost();
        path = uri.getPath();
        // This is plain string concatenation: host "shop" and path "/detail" give "shop/detail",
        // and a null part becomes the text "null".
        hostAndPath = host + path;
        Set<String> queryNames = uri.getQueryParameterNames();
        for (String queryName : queryNames) {
            String result = uri.getQueryParameter(queryName);
            // Keys with empty values are dropped completely. For example, "?a=&b=1" keeps only b,
            // even if a is a reserved key.
            if (TextUtils.isEmpty(result)) {
                continue;
            }
            if (TextUtils.equals(queryName, "__requestCode")) {
                // An unparsable value falls back to the current code, -1. The context check still
                // runs whenever this key is present.
                requestCode = NumberUtils.parseIntOr(result, requestCode);
                Preconditions.requireActivityContext(context);
            } else if (TextUtils.equals(queryName, "__conditions")) {
                // The two reserved keys are handled here and never reach params.
                parseConditions(result);
            } else {
                // Android's getQueryParameter returns the first value of a repeated key, so
                // "?k=1&k=2" stores "1".
                params.put(queryName, result);
            }
        }
    }

    private void parseConditions(@NonNull String rawConditionJson) {
        JSONArray conditionsArray = JSON.parseArray(rawConditionJson);
        // A null parse result is treated as an empty array.
        int size = conditionsArray == null ? 0 : conditionsArray.size();
        for (int i = 0; i < size; i++) {
            // Elements are appended as strings in array order, after any conditions already in the
            // list.
            conditions.add(conditionsArray.getString(i));
        }
    }

    /**
     * RouteMessage构造方法
     *
     * @param rawUri 原始的Uri
     */
    public RouteMessage(Context context, @NonNull String rawUri) {
        // An empty string is rejected before any parsing starts.
        Preconditions.requireNonEmptyWithMessage(rawUri, "the route url shouldn't be empty");
        this.context = context;
        this.rawUri = rawUri;
        // Only the parsed copy goes through withDefaultScheme, so rawUri keeps the caller's exact
        // string.
        parseUri(Uri.parse(RouteUtils.withDefaultScheme(rawUri)));
    }

    /**
     * 构造方法
     *
     * @param builder 路由意图构造器
     */
    private RouteMessage(@NonNull Builder builder) {
        this.context = builder.context;
        this.rawUri = builder.rawUri;
        this.scheme = builder.scheme;
        this.host = builder.host;
        this.path = builder.path;
        this.hostAndPath = builder.hostAndPath;
        // The builder's map and list are copied, so editing the builder after build does not
        // change this message.
        this.params.putAll(builder.params);
        this.requestCode = builder.requestCode;
        this.conditions.addAll(builder.conditions);
    }

    /**
     * The new builder gets its own copies of params and conditions, so editing it leaves this
     * message unchanged.
     */
    public Builder toBuilder() {
        return new Builder(this);
    }

    @NonNull
    public List<String> getConditions() {
        // Callers cannot change the list; they must go through toBuilder.
        return Collections.unmodifiableList(conditions);
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getHost() {
        return host;
    }

    @NonNull
    public String getHostAndPath() {
        return hostAndPath;
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public Map<String, String> getParams() {
        return Collections.unmodifiableMap(params);
    }

    @NonNull
    public String getRawUri() {
        return rawUri;
    }

    public int getRequestCode() {
        // Returns -1 when the URI had no request code or its value could not be parsed.
        return requestCode;
    }

    @NonNull
    public String getScheme() {
        return scheme;
    }


    /**
     * The builder's only constructor is private and used by toBuilder, so every builder starts as
     * a copy of an existing message.
     */
    public static class Builder {
        private Context context;
        private String rawUri;
        private String scheme;
        private String host;
        private String path;
        private String hostAndPath;
        private final Map<String, String> params = new LinkedHashMap<>();
        private int requestCode;
        private final List<String> conditions = new ArrayList<>();

        /**
         * 设置scheme
         */
        public Builder setScheme(@NonNull String scheme) {
            Preconditions.requireNonEmptyWithMessage(scheme, "the scheme must be not empty!");
            this.scheme = scheme;
            return this;
        }

        /**
         * 添加条件
         */
        public Builder addCondition(@NonNull String condition) {
            Preconditions.requireNonEmptyWithMessage(condition, "the condition must be not empty!");
            // A condition that is already in the list is ignored, so the first position is kept.
            if (!this.conditions.contains(condition)) {
                this.conditions.add(condition);
            }
            return this;
        }

        /**
         * 构建最终的Message
         *
         * @return 构建好的路由实体
         */
        public RouteMessage build() {
            // rawUri, scheme and host must be non-empty; path is not checked here.
            Preconditions.requireNonEmptyWithMessage(rawUri, "plz set legal raw uri");
            Preconditions.requireNonEmptyWithMessage(scheme, "plz set legal scheme");
            Preconditions.requireNonEmptyWithMessage(host, "plz set legal host");
            // Recomputed so that a host or path changed on the builder is reflected; the value
            // copied by toBuilder would otherwise be out of date.
            this.hostAndPath = host + path;
            return new RouteMessage(this);
        }

        /**
         * Replaces the whole list. Unlike addCondition, it keeps duplicates.
         */
        public Builder setConditions(@NonNull List<String> conditions) {
            this.conditions.clear();
            this.conditions.addAll(conditions);
            return this;
        }

        public Builder setHost(@NonNull String host) {
            Preconditions.requireNonEmptyWithMessage(host, "the host must be not empty!");
            this.host = host;
            return this;
        }

        public Builder setPath(@NonNull String path) {
            Preconditions.requireNonEmptyWithMessage(path, "the path must be not empty!");
            this.path = path;
            return this;
        }

        public Builder setParams(@NonNull Map<String, String> params) {
            this.params.clear();
            this.params.putAll(params);
            return this;
        }

        public Builder setRawUri(@NonNull String rawUri) {
            Preconditions.requireNonEmptyWithMessage(rawUri, "the rawUri must be not empty!");
            this.rawUri = rawUri;
            return this;
        }

        public Builder setRequestCode(@IntRange(from = 0, to = Short.MAX_VALUE) int requestCode) {
            // The range is 0 to Short.MAX_VALUE (32767). Because of this check, the unset value -1
            // cannot be set again through this method.
            Preconditions.checkInRangeWithMessage(
                    requestCode,
                    0,
                    Short.MAX_VALUE,
                    Preconditions.lenientFormat("the requestCode %s must be greater than %s and less than %s", requestCode, 0, Short.MAX_VALUE)
            );
            this.requestCode = requestCode;
            return this;
        }

        private Builder(RouteMessage message) {
            this.context = message.context;
            this.rawUri = message.rawUri;
            this.scheme = message.scheme;
            this.host = message.host;
            this.path = message.path;
            this.hostAndPath = message.hostAndPath;
            this.params.putAll(message.params);
            this.requestCode = message.requestCode;
            this.conditions.addAll(message.conditions);
        }

        public Builder putParam(@NonNull String paramKey, String paramsValue) {
            // A null value is accepted. An existing key is overwritten but keeps its original
            // position in the LinkedHashMap.
            this.params.put(paramKey, paramsValue);
            return this;
        }

        public List<String> getConditions() {
            // Returns the builder's live list, so changes made to it are included in what build
            // copies.
            return conditions;
        }

        public String getHost() {
            return host;
        }

        public String getHostAndPath() {
            return hostAndPath;
        }

        public String getPath() {
            return path;
        }

        public Map<String, String> getParams() {
            // Returns the builder's live map, so changes made to it are included in what build
            // copies.
            return params;
        }

        public String getRawUri() {
            return rawUri;
        }

        public int getRequestCode() {
            return requestCode;
        }

        public String getScheme() {
            return scheme;
        }
    }
}
