package com.meituan.hotel.android.hplus.diagnoseTool;

/**
 * The diagnose log's entries: one timed step of a page.
 */
public class DiagnoseLog {

    public static class LogItem {
        public final String page;
        public final double duration;

        public LogItem(String page, double duration) {
            this.page = page;
            this.duration = duration;
        }
    }
}
