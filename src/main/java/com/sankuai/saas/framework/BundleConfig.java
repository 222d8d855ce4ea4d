/*
 * Immutable configuration for the component framework. It is created only through its Builder and
 * handed to BundlePlatform.init at startup. The builder collects the application context, the
 * default URI scheme and the strict, log and debug flags. build() checks that the context and
 * scheme are set, then copies the builder's values into final fields. Outside debug builds,
 * build() forces strict to false and logging to true, whatever the setters requested.
 */
package com.sankuai.saas.framework;

import android.content.Context;

import androidx.annotation.NonNull;

import com.sankuai.saas.framework.utils.Preconditions;

/**
 * 组件化框架的配置，
 * 必须在程序启动的时候调用 {@link BundlePlatform#init(BundleConfig)} 进行配置
 */
public final class BundleConfig {

    /**
     * 是否开启路由时候的严格模式
     */
    private final boolean strict;
    /**
     * 程序的上下文
     */
    @NonNull
    private final Context context;
    /**
     * 默认的 {@link android.net.Uri.Builder#scheme(String)}
     */
    @NonNull
    private final String defaultScheme;
    /**
     * 是否开启组件化框架的 log
     */
    private final boolean logEnabled;
    /**
     * 是否是debug版本
     */
    private final boolean debug;

    /**
     * Copies the builder's values only after build() has validated and adjusted them, so the
     * instance does not change afterwards.
     */
    private BundleConfig(Builder builder) {
        this.context = builder.context;
        this.defaultScheme = builder.defaultScheme;
        this.debug = builder.debug;
        this.logEnabled = builder.logEnabled;
        this.strict = builder.strict;
    }

    public boolean isStrict() {
        return strict;
    }

    @NonNull
    public Context getContext() {
        return context;
    }

    @NonNull
    public String getDefaultScheme() {
        return defaultScheme;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isLogEnabled() {
        return logEnabled;
    }

    public static class Builder {
        /**
         * 是否开启路由时候的严格模式
         */
        private boolean strict;
        /**
         * 程序的上下文
         */
        private Context context = null;
        /**
         * 默认的 {@link android.net.Uri.Builder#scheme(String)}
         */
        private String defaultScheme;
        /**
         * 是否开启组件化框架的 log
         */
        private boolean logEnabled;
        /**
         * 是否是debug版本
         */
        private boolean debug;

        /**
         * The defaults are debug off, logging on and strict off. These match the values a
         * non-debug build forces anyway.
         */
        public Builder() {
            this.debug = false;
            this.logEnabled = true;
            this.strict = false;
        }

        public BundleConfig build() {
            // Fails when setContext was never called. A scheme that is unset or empty is rejected
            // on the next line.
            Preconditions.requireNonNullWithMessage(context, "plz must set context");
            Preconditions.requireNonEmptyWithMessage(defaultScheme, "plz must set default scheme");

            // Example: setDebug(false).setStrict(true).setLogEnabled(false) still yields strict
            // false and logging true. The builder's own fields are overwritten, so a later build()
            // from the same builder keeps these adjusted values.
            if (!debug) {
                strict = false;
                logEnabled = true;
            }

            return new BundleConfig(this);
        }

        public Builder setStrict(boolean strict) {
            this.strict = strict;
            return this;
        }

        public Builder setContext(@NonNull Context context) {
            // Keeps the application context instead of the argument, so an Activity passed here is
            // not retained.
            this.context = context.getApplicationContext();
            return this;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        /**
         * The value is not checked here. An empty scheme is only rejected in build().
         */
        public Builder setDefaultScheme(@NonNull String defaultScheme) {
            this.defaultScheme = defaultScheme;
            return this;
        }

        public Builder setLogEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }
    }
}
