package com.dianping.sdk.pike;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * pike配置类
 */
@Keep
public class PikeConfig {

    /**
     * Fields are written only by the private setters, so a PikeConfig gets its values from
     * Builder.build() alone and has no public setter to change them afterwards.
     */
    private String bzId;
    private String alias;
    private Map<String, String> extraInfo;
    private ExecutorService executorService;

    private void setBzId(String bzId) {
        this.bzId = bzId;
    }

    private void setAlias(String alias) {
        this.alias = alias;
    }

    private void setExtraInfo(Map<String, String> extraInfo) {
        this.extraInfo = extraInfo;
    }

    private void setExecutorService(ExecutorService executorService) {
        this.executorService = executorService;
    }

    public String getBzId() {
        return bzId;
    }

    public String getAlias() {
        return alias;
    }

    public Map<String, String> getExtraInfo() {
        return extraInfo;
    }

    public ExecutorService getExecutorService() {
        return executorService;
    }

    /**
     * Pike配置构建类。
     */
    public static final class Builder {

        /**
         * These defaults keep bzId and alias non-null: the builder setters ignore null, so build()
         * always hands out a string here, empty if never set.
         */
        private String bzId = "";
        private String alias = "";
        /**
         * Each Builder starts with its own empty map. setExtraInfo2 replaces it with the caller's
         * map itself, not a copy.
         */
        private Map<String, String> extraInfo = new HashMap<>();
        /**
         * Unlike the other fields, null is accepted and kept here, so getExecutorService() may
         * return null.
         */
        private ExecutorService executorService = null;

        /**
         * @param bzId the business ID. If the caller provides a null bzId, the current value (an empty
         *             string by default) is kept.
         * @return this instance
         */
        public Builder setBzId2(String bzId) {
            if (bzId != null) {
                this.bzId = bzId;
            }
            return this;
        }

        /**
         * @param alias the alias. If null, the current value (an empty string by default) is kept.
         * @return this instance
         */
        public Builder setAlias2(String alias) {
            if (alias != null) {
                this.alias = alias;
            }
            return this;
        }

        /**
         * @param extraInfo extra key-value information. If null, the current map is kept.
         * @return this instance
         */
        public Builder setExtraInfo2(Map<String, String> extraInfo) {
            if (extraInfo != null) {
                this.extraInfo = extraInfo;
            }
            return this;
        }

        /**
         * @param executorService the ExecutorService to use; may be null.
         * @return this instance
         */
        public Builder setExecutorService2(ExecutorService executorService) {
            this.executorService = executorService;
            return this;
        }

        public PikeConfig build() {
            PikeConfig config = new PikeConfig();
            config.setBzId(this.bzId);
            config.setAlias(this.alias);
            // The map is passed by reference, so every config built from this builder shares it,
            // and later edits to the caller's map show up in the config.
            config.setExtraInfo(this.extraInfo);
            config.setExecutorService(this.executorService);
            return config;
        }
    }
}
