/*
 * Read-only request description (url, timeout in milliseconds, method and parameter map) that can
 * only be made through its Builder, since the constructor is private and there are no setters.
 */
package com.meituan.msi.bean;

import java.util.Map;

public class StringRequestData {
    /**
     * 发送请求的网络地址
     */
    private String url;
    /**
     * 超时时间，单位为毫秒
     */
    private long timeout;
    /**
     * 网络请求的方式
     */
    private String method;
    /**
     * 参数
     */
    private Map<String, Object> params;


    public String getUrl() {
        return url;
    }

    public long getTimeout() {
        return timeout;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public String getMethod() {
        return method;
    }

    private StringRequestData() {
    }

    public static final class Builder {
        private String url;
        private long timeout;
        private Map<String, Object> params;
        private String method;


        /**
         * Each call makes a new instance from the builder's current fields. Any value never set
         * keeps its default, so timeout is 0 and the others are null. The params map is stored as
         * the same reference, so later changes to it show in the built object.
         */
        public StringRequestData build() {
            StringRequestData stringRequestData = new StringRequestData();
            stringRequestData.timeout = timeout;
            stringRequestData.method = method;
            stringRequestData.url = url;
            stringRequestData.params = params;
            return stringRequestData;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setTimeout(long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setParams(Map<String, Object> params) {
            this.params = params;
            return this;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }
    }
}
