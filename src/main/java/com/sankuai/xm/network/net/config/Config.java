/*
 * Client settings made through Builder, which starts both timeouts at 10 * 1000 and turns retry on
 * and every other flag off. On build it copies each field into a new Config. A Config made
 * directly with new starts with zero timeouts.
 */
package com.sankuai.xm.network.net.config;

public class Config {

    /**
     * Both timeouts stay 0 unless the Config comes from Builder.build or is set by hand.
     */
    public long readTimeout;
    public long connectTimeout;
    public boolean retryEnabled = true;
    public boolean verbose = false;
    public boolean cacheEnabled = false;
    public boolean logEnabled = false;

    public static final class Builder {

        public long readTimeout = 10 * 1000;
        public long connectTimeout = 10 * 1000;
        public boolean retryEnabled = true;
        public boolean verbose = false;
        public boolean cacheEnabled = false;
        public boolean logEnabled = false;

        public Builder() {

        }

        /**
         * Each build returns a new object, so later Builder changes do not alter configs already
         * built.
         */
        public Config build() {
            Config config = new Config();
            config.readTimeout = readTimeout;
            config.connectTimeout = connectTimeout;
            config.cacheEnabled = cacheEnabled;
            config.retryEnabled = retryEnabled;
            config.verbose = verbose;
            config.logEnabled = logEnabled;
            return config;
        }

        /**
         * Setters return the builder for chaining and check no ranges, so zero or negative values
         * pass through.
         */
        public Builder readTimeout(long timeout) {
            this.readTimeout = timeout;
            return this;
        }

        public Builder retryEnabled(boolean enabled) {
            this.retryEnabled = enabled;
            return this;
        }

        public Builder cacheEnabled(boolean enabled) {
            this.cacheEnabled = enabled;
            return this;
        }

        public Builder verbose(boolean verbose) {
            this.verbose = verbose;
            return this;
        }

        public Builder logEnabled(boolean enabled) {
            this.logEnabled = enabled;
            return this;
        }

        public Builder connectTimeout(long timeout) {
            this.connectTimeout = timeout;
            return this;
        }

    }
}
