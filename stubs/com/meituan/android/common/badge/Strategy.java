// Stand-in for the device-badge SDK's options.
package com.meituan.android.common.badge;

public final class Strategy {

    private final boolean debug;

    private Strategy(Builder builder) {
        this.debug = builder.debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public static final class Builder {
        private boolean debug;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Strategy build() {
            return new Strategy(this);
        }
    }
}
