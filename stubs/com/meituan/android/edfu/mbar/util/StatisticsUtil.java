// Stand-in for the MBar barcode engine's statistics reporter (no statistics backend here): records are kept in memory until flush.
package com.meituan.android.edfu.mbar.util;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public class StatisticsUtil {

    /** Whether scanning starts slightly zoomed in. */
    public static boolean enableScanZoom;
    /** Whether each frame callback asks for the next frame by itself. */
    public static boolean autoRequestFrame;

    private static final StatisticsUtil INSTANCE = new StatisticsUtil();

    /** Start and end of one scan page. */
    public static class TimeRecord {
        private long startTime;
        private long endTime;

        public void setStartTime(long startTime) {
            this.startTime = startTime;
        }

        public long getStartTime() {
            return startTime;
        }

        public void setEndTime(long endTime) {
            this.endTime = endTime;
        }

        public long getEndTime() {
            return endTime;
        }
    }

    private final Map<String, Double> metrics = new LinkedHashMap<>();
    private final TimeRecord timeRecord = new TimeRecord();
    private MbarConfig config;
    private CvLogRecord lastCvLog;
    private boolean pageActive;
    private long cameraOpenTime;
    private long firstFrameTime;
    private long startDecodeTime;

    public static StatisticsUtil getInstance() {
        return INSTANCE;
    }

    /** The engine's remote switches are not reachable here; the defaults stay. */
    public static void initHorn(Context context) {
    }

    public synchronized void setConfig(MbarConfig config) {
        this.config = config;
    }

    public synchronized void setCameraOpenTime(long time) {
        cameraOpenTime = time;
    }

    public synchronized void setFirstFrameTime(long time) {
        firstFrameTime = time;
    }

    public synchronized void setStartDecodeTime(long time) {
        startDecodeTime = time;
    }

    public synchronized void setPageActive(boolean active) {
        pageActive = active;
    }

    public TimeRecord getTimeRecord() {
        return timeRecord;
    }

    public synchronized void recordPageEnd() {
        timeRecord.setEndTime(System.currentTimeMillis());
    }

    public synchronized void reportCvLog(CvLogRecord record) {
        lastCvLog = record;
    }

    public synchronized void logMetric(String name, double value) {
        metrics.put(name, value);
    }

    /** Drops what was recorded: there is no backend to send it to. */
    public synchronized void flush() {
        metrics.clear();
        lastCvLog = null;
    }
}
