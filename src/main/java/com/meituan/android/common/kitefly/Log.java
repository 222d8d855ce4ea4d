package com.meituan.android.common.kitefly;

import java.util.HashMap;
import java.util.Map;

/**
 * One report entry: a tag with a numeric value, optional key/value labels, the channel it is
 * reported to and free-form details. Built with {@link Builder}.
 */
public class Log {

    private final String tag;
    private final double value;
    private final Map<String, Object> optional;
    private final String reportChannel;
    private final String details;
    private final boolean lv4LocalStatus;
    private final boolean generalChannelStatus;
    private final boolean newLogStatus;
    private final long ts;
    private final String token;
    private final String raw;

    private Log(Builder builder) {
        this.tag = builder.tag;
        this.value = builder.value;
        this.optional = builder.optional;
        this.reportChannel = builder.reportChannel;
        this.details = builder.details;
        this.lv4LocalStatus = builder.lv4LocalStatus;
        this.generalChannelStatus = builder.generalChannelStatus;
        this.newLogStatus = builder.newLogStatus;
        this.ts = builder.ts;
        this.token = builder.token;
        this.raw = builder.raw;
    }

    public String getTag() {
        return tag;
    }

    public double getValue() {
        return value;
    }

    public Map<String, Object> getOptional() {
        return optional;
    }

    public String getReportChannel() {
        return reportChannel;
    }

    public String getDetails() {
        return details;
    }

    public boolean isLv4LocalStatus() {
        return lv4LocalStatus;
    }

    public boolean isGeneralChannelStatus() {
        return generalChannelStatus;
    }

    public boolean isNewLogStatus() {
        return newLogStatus;
    }

    public long getTs() {
        return ts;
    }

    public String getToken() {
        return token;
    }

    public String getRaw() {
        return raw;
    }

    @Override
    public String toString() {
        return "Log{tag=" + tag + ", value=" + value + ", channel=" + reportChannel
                + ", token=" + token + ", ts=" + ts + ", optional=" + optional
                + ", details=" + details + ", raw=" + raw + "}";
    }

    public static class Builder {
        private String tag;
        private double value;
        private Map<String, Object> optional;
        private String reportChannel;
        private String details;
        private boolean lv4LocalStatus;
        private boolean generalChannelStatus;
        private boolean newLogStatus;
        private long ts;
        private String token;
        private String raw;

        /**
         * @param details free-form text of the entry; callers with nothing to say pass "".
         */
        public Builder(String details) {
            this.details = details;
        }

        public Builder tag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder value(double value) {
            this.value = value;
            return this;
        }

        /**
         * The labels are copied, so later changes to the caller's map do not alter the entry.
         */
        public Builder optional(Map<String, ?> optional) {
            this.optional = optional == null ? null : new HashMap<>(optional);
            return this;
        }

        public Builder reportChannel(String reportChannel) {
            this.reportChannel = reportChannel;
            return this;
        }

        /**
         * Whether the entry is also kept in the local (level 4) store.
         */
        public Builder lv4LocalStatus(boolean lv4LocalStatus) {
            this.lv4LocalStatus = lv4LocalStatus;
            return this;
        }

        /**
         * Whether the entry also goes to the general (shared) channel besides its own.
         */
        public Builder generalChannelStatus(boolean generalChannelStatus) {
            this.generalChannelStatus = generalChannelStatus;
            return this;
        }

        /**
         * Whether the entry is sent in the new log format.
         */
        public Builder newLogStatus(boolean newLogStatus) {
            this.newLogStatus = newLogStatus;
            return this;
        }

        /**
         * When the event happened (ms since the epoch); 0 leaves it to the reporter.
         */
        public Builder ts(long ts) {
            this.ts = ts;
            return this;
        }

        /**
         * The reporting app's token, for SDKs that report under their own.
         */
        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder details(String details) {
            this.details = details;
            return this;
        }

        /**
         * The raw payload, sent as given.
         */
        public Builder raw(String raw) {
            this.raw = raw;
            return this;
        }

        public Log build() {
            return new Log(this);
        }
    }
}
