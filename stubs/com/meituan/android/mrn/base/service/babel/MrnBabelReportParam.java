// Stand-in for the MRN base services: what a report through the "mrn.babel.report" service carries
// (channel, tag, fields, the page's React context and the horn switch guarding it).
package com.meituan.android.mrn.base.service.babel;

import com.facebook.react.bridge.ReactApplicationContext;

import java.util.HashMap;
import java.util.Map;

public class MrnBabelReportParam<E> {

    private final String hornKey;
    private final ReactApplicationContext reactContext;
    private final String channel;
    private final String tag;
    private final Map<String, Object> options;

    private MrnBabelReportParam(Builder<E> builder) {
        this.hornKey = builder.hornKey;
        this.reactContext = builder.reactContext;
        this.channel = builder.channel;
        this.tag = builder.tag;
        this.options = builder.options != null ? builder.options : new HashMap<String, Object>();
    }

    public String getHornKey() {
        return hornKey;
    }

    public ReactApplicationContext getReactContext() {
        return reactContext;
    }

    public String getChannel() {
        return channel;
    }

    public String getTag() {
        return tag;
    }

    public Map<String, Object> getOptions() {
        return options;
    }

    public static class Builder<E> {
        private String hornKey;
        private ReactApplicationContext reactContext;
        private String channel;
        private String tag;
        private Map<String, Object> options;

        public Builder<E> hornKey(String hornKey) {
            this.hornKey = hornKey;
            return this;
        }

        public Builder<E> context(ReactApplicationContext reactContext) {
            this.reactContext = reactContext;
            return this;
        }

        public Builder<E> channel(String channel) {
            this.channel = channel;
            return this;
        }

        public Builder<E> tag(String tag) {
            this.tag = tag;
            return this;
        }

        @SuppressWarnings("unchecked")
        public Builder<E> options(Map options) {
            this.options = options;
            return this;
        }

        public MrnBabelReportParam<E> build() {
            return new MrnBabelReportParam<>(this);
        }
    }
}
