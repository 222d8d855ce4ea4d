// Stand-in for the misc monitor's IO hook config (handed to the native IO monitor at start).
package com.meituan.miscmonitor.monitor;

public class IOConfig {
    int openDurationThreshold;
    int openTimesThreshold;
    int maxRecordCount;
    int sampleRate;

    public static class Builder {
        private final IOConfig config = new IOConfig();

        public Builder setOpenDurationThreshold(int value) {
            config.openDurationThreshold = value;
            return this;
        }

        public Builder setOpenTimesThreshold(int value) {
            config.openTimesThreshold = value;
            return this;
        }

        public Builder setMaxRecordCount(int value) {
            config.maxRecordCount = value;
            return this;
        }

        public Builder setSampleRate(int value) {
            config.sampleRate = value;
            return this;
        }

        public IOConfig build() {
            return config;
        }
    }
}
