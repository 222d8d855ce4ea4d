/*
 * Holds a built kitefly Log for reporting, as BabelProxy.logRT expects. Its Builder mirrors the
 * kitefly Log.Builder: callers set tag, token, report channel and optional fields, then build a
 * LogProxy.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import androidx.annotation.Keep;

import java.util.Map;

@Keep
public class LogProxy {

    private final com.meituan.android.common.kitefly.Log mLog;

    public LogProxy(com.meituan.android.common.kitefly.Log log) {
        mLog = log;
    }

    public com.meituan.android.common.kitefly.Log getLog() {
        return mLog;
    }

    @Keep
    public static class Builder{

        private com.meituan.android.common.kitefly.Log.Builder mLogBuilder;

        /**
         * Private and never called here; it would leave mLogBuilder null, so a usable Builder
         * comes only from Builder(String).
         */
        private Builder(){

        }

        public Builder(String tag){
            mLogBuilder = new com.meituan.android.common.kitefly.Log.Builder(tag);
        }

        public Builder optional(Map<String, Object> map) {
            // Each setter keeps the builder the library returns, which works whether that call
            // returns the same builder or a new one.
            mLogBuilder = mLogBuilder.optional(map);
            return this;
        }

        public Builder reportChannel(String reportChannel) {
            mLogBuilder = mLogBuilder.reportChannel(reportChannel);
            return this;
        }

        public Builder tag(String tag) {
            mLogBuilder = mLogBuilder.tag(tag);
            return this;
        }

        public Builder token(String token) {
            mLogBuilder = mLogBuilder.token(token);
            return this;
        }

        public LogProxy build(){
            return new LogProxy(mLogBuilder.build());
        }
    }
}
