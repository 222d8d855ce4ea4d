/*
 * Holds one behaviour-log record, built through the nested Builder: callers chain setters and lab
 * appends, then build() copies the builder's state into a bean whose fields are final. The lab map
 * is copied at build time, so later builder changes never reach a built bean. The map that getLab
 * returns is the bean's own HashMap, though, and it can still be changed. If never set, cid stays
 * an empty string, channelName null, and bid and pageInfoKey null.
 */
package com.sankuai.saas.foundation.log.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.framework.utils.Preconditions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 行为日志上报对象
 *
 */

public class LxBean {
    /**
     * 方案id
     */
    private final String bid;

    /**
     * 主状态id
     */
    private final String cid;

    /**
     * 主状态id对应的属性Map
     */
    private final Map<String, Object> lab;

    /**
     * 渠道名,可为null
     */
    @Nullable
    private final String channelName;

    /**
     * 页面类型
     */
    private final String pageInfoKey;

    /**
     * Scalar fields are copied by reference, and only lab gets a fresh HashMap, so several build()
     * calls on one builder each get a separate map.
     */
    private LxBean(Builder builder) {
        channelName = builder.channelName;
        pageInfoKey = builder.pageInfoKey;
        bid = builder.bid;
        cid = builder.cid;
        //防止外部改变lab
        lab = new HashMap<>(builder.lab);
    }

    public static class Builder {
        private String bid;
        @Nullable
        private String channelName = null;
        private String pageInfoKey;
        private String cid = "";
        private final Map<String, Object> lab = new HashMap<>();

        public Builder() {

        }

        /**
         * Typed wrappers over appendLab, so the same non-empty key check applies to JSON array and
         * object values.
         */
        public Builder appendJArrLab(@NonNull String key, JSONArray jArr) {
            appendLab(key, jArr);
            return this;
        }

        public Builder appendJObjLab(@NonNull String key, JSONObject jObj) {
            appendLab(key, jObj);
            return this;
        }

        public LxBean build() {
            return new LxBean(this);
        }

        public Builder setBid(String bid) {
            this.bid = bid;
            return this;
        }

        public Builder setChannelName(@Nullable String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Builder setCid(String cid) {
            this.cid = cid;
            return this;
        }

        public Builder setPageInfoKey(String pageInfoKey) {
            this.pageInfoKey = pageInfoKey;
            return this;
        }

        /**
         * A null or empty map is ignored; otherwise entries are merged in, and a key already
         * present is overwritten by the incoming value.
         */
        public Builder addLabs(Map<String, Object> lab) {
            if (lab != null && lab.size() > 0) {
                this.lab.putAll(lab);
            }
            return this;
        }

        /**
         * The key goes through Preconditions.requireNonEmpty before insertion; a repeated key
         * replaces the earlier value.
         */
        public Builder appendLab(@NonNull String key, Object value) {
            Preconditions.requireNonEmpty(key);
            lab.put(key, value);
            return this;
        }
    }

    public String getBid() {
        return bid;
    }

    @Nullable
    public String getChannelName() {
        return channelName;
    }

    public String getCid() {
        return cid;
    }

    /**
     * Returns the internal map itself, so a caller that modifies it changes this bean's labels.
     */
    public Map<String, Object> getLab() {
        return lab;
    }

    public String getPageInfoKey() {
        return pageInfoKey;
    }
}
