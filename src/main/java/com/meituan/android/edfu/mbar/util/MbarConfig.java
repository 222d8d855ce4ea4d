/*
 * Holds scanner options in an object built only through Builder, whose private constructor copies
 * each builder field once. The built object exposes getters only, so values set on the builder
 * after build() do not change it. The Context and RectF references are assigned directly, so the
 * config shares those objects with the builder. Unset fields keep Java defaults (0, false, null),
 * except maxResults, which defaults to 3.
 */
package com.meituan.android.edfu.mbar.util;

import android.content.Context;
import android.graphics.RectF;

public class MbarConfig {

    /**
     * Null unless setContext was called.
     */
    private Context context;

    private int resultType;

    private boolean multiCode;

    /**
     * Stored as given, with no range check; 0 when unset.
     */
    private int timeout;

    private boolean beep;

    private int maxResults;

    private String hint;

    private int minWidth;

    private int minHeight;

    /**
     * Null unless a region was set; the reference is shared with the caller's RectF, so later
     * changes to that object show through here.
     */
    private RectF scanRegion;

    private String encoding;

    private boolean inverted;

    private boolean torch;

    private boolean autoFocus;

    private String privacyToken;

    /**
     * Each builder field, privacyToken included, is copied here; a new builder field is ignored
     * unless it is also assigned here.
     */
    private MbarConfig(Builder builder) {
        resultType = builder.resultType;
        encoding = builder.encoding;
        minWidth = builder.minWidth;
        minHeight = builder.minHeight;
        autoFocus = builder.autoFocus;
        torch = builder.torch;
        multiCode = builder.multiCode;
        scanRegion = builder.scanRegion;
        inverted = builder.inverted;
        beep = builder.beep;
        timeout = builder.timeout;
        hint = builder.hint;
        maxResults = builder.maxResults;
        context = builder.context;
        privacyToken = builder.privacyToken;
    }

    /** The token the scan page's camera use is checked against by the privacy SDK. */
    public String getPrivacyToken() {
        return privacyToken;
    }

    public Context getContext() {
        return context;
    }

    public int getResultType() {
        return resultType;
    }

    public boolean isMultiCode() {
        return multiCode;
    }

    public int getTimeout() {
        return timeout;
    }

    public boolean isBeep() {
        return beep;
    }

    public int getMaxResults() {
        return maxResults;
    }

    public String getHint() {
        return hint;
    }

    public int getMinWidth() {
        return minWidth;
    }

    public int getMinHeight() {
        return minHeight;
    }

    public RectF getScanRegion() {
        return scanRegion;
    }

    public String getEncoding() {
        return encoding;
    }

    public boolean isInverted() {
        return inverted;
    }

    public boolean isTorch() {
        return torch;
    }

    public boolean isAutoFocus() {
        return autoFocus;
    }

    /**
     * Each setter returns this so calls can be chained before build().
     */
    public static class Builder {

        private Context context;

        private int resultType;

        private boolean multiCode;

        private int timeout;

        private boolean beep;

        /**
         * Used when setMaxResults is never called.
         */
        private int maxResults = 3;

        private String hint;

        private int minWidth;

        private int minHeight;

        private RectF scanRegion;

        private String encoding;

        private boolean inverted;

        private boolean torch;

        private boolean autoFocus;

        public Builder setResultType(int resultType) {
            this.resultType = resultType;
            return this;
        }

        public Builder setMultiCode(boolean multiCode) {
            this.multiCode = multiCode;
            return this;
        }

        public Builder setTimeout(int timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder setBeep(boolean beep) {
            this.beep = beep;
            return this;
        }

        /**
         * Clamps into the range 0 to 5; for example 8 is stored as 5, -2 as 0, and 4 as 4.
         */
        public Builder setMaxResults(int maxResults) {
            if (maxResults > 5) {
                maxResults = 5;
            }
            if (maxResults < 0) {
                maxResults = 0;
            }
            this.maxResults = maxResults;
            return this;
        }

        public Builder setHint(String hint) {
            this.hint = hint;
            return this;
        }

        public Builder setMinWidth(int minWidth) {
            this.minWidth = minWidth;
            return this;
        }

        public Builder setMinHeight(int minHeight) {
            this.minHeight = minHeight;
            return this;
        }

        public Builder setScanRegion(RectF scanRegion) {
            this.scanRegion = scanRegion;
            return this;
        }

        public Builder setEncoding(String encoding) {
            this.encoding = encoding;
            return this;
        }

        public Builder setInverted(boolean inverted) {
            this.inverted = inverted;
            return this;
        }

        public Builder setTorch(boolean torch) {
            this.torch = torch;
            return this;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setAutoFocus(boolean autoFocus) {
            this.autoFocus = autoFocus;
            return this;
        }

        /**
         * Declared after the setters but still copied by the config constructor like the other
         * fields.
         */
        private String privacyToken;

        public Builder setPrivacyToken(String privacyToken) {
            this.privacyToken = privacyToken;
            return this;
        }

        /**
         * Every call returns a new config that snapshots the builder's values at that moment, so
         * one builder can produce several configs.
         */
        public MbarConfig build() {
            return new MbarConfig(this);
        }
    }
}
