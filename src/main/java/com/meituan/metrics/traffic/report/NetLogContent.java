/*
 * Holds the three parts of one network log record, a device environment object, a tag map and a
 * details object, which are set through a chained Builder and rendered by toString as one JSON
 * object with the keys env, tags and details.
 */
package com.meituan.metrics.traffic.report;

import androidx.annotation.Keep;

import com.meituan.android.common.metricx.utils.Logger;

import java.util.Map;

import org.json.JSONObject;

public class NetLogContent {

    private JSONObject env;

    private Map<String, Object> tags;

    private JSONObject details;

    @Keep
    public static class Builder {

        private JSONObject env;

        private Map<String, Object> tags;

        private JSONObject details;

        public NetLogContent build() {
            // The new instance copies the builder's current references, so builder calls made
            // after build do not change it.
            return new NetLogContent(this);
        }

        public Builder details(JSONObject details) {
            this.details = details;
            return this;
        }

        @Deprecated
        public Builder env(Map<String, Object> env) {
            return this;
        }

        public Builder env(JSONObject env) {
            this.env = env;
            return this;
        }

        public Builder tags(Map<String, Object> tags) {
            this.tags = tags;
            return this;
        }

    }

    NetLogContent(Builder builder) {
        this.env = builder.env;
        this.tags = builder.tags;
        this.details = builder.details;
    }

    @Override
    public String toString() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("env", env);
            // The tag map is wrapped in a new JSONObject; putting null drops the key, so a null
            // tags map, env or details leaves that key out of the output.
            obj.put("tags", tags == null ? null : new JSONObject(tags));
            obj.put("details", details);
        } catch (Throwable e) {
            // On failure the string still holds whatever keys were added before the error.
            Logger.getDefaultLogger().errorWithThrowable("netLogContent toString failed: " + e.getMessage(), e);
        }
        return obj.toString();
    }
}
