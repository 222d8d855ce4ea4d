// Stand-in for the locating SDK's anomaly reporter (a monitoring server): each report goes to the platform log.
package com.meituan.android.common.locate.platform.sniffer;

import android.util.Log;

public final class SnifferReporter {

    private SnifferReporter() {
    }

    public static void report(ReportData data) {
        Log.w("LocateSniffer", data.module + " " + data.type + " " + data.describe + " " + data.log);
    }

    public static class ReportData {
        final String module;
        final String type;
        final String describe;
        final String log;

        public ReportData(String module, String type, String describe, String log) {
            this.module = module;
            this.type = type;
            this.describe = describe;
            this.log = log;
        }
    }
}
