// Stand-in for the live QoS SDK's constants: the live types and metric sources a report is tagged with.
package com.sankuai.meituan.mtliveqos.common;

public class LiveConstant {

    public enum MTLiveType {
        UNKNOWN("UNKNOWN"), VOD("VOD");

        private final String name;

        MTLiveType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    public enum MetricSource {
        UNKNOW("UNKNOW"), MT_VOD_PLAYER("MT_VOD_PLAYER"), TX_VOD_PLAYER("TX_VOD_PLAYER"),
        ANDROID_VOD_PLAYER("ANDROID_VOD_PLAYER"), KS_VOD_PLAYER("KS_VOD_PLAYER");

        private final String name;

        MetricSource(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The live events of the deprecated event reports; no caller names one. */
    public enum LiveEvent {
    }
}
