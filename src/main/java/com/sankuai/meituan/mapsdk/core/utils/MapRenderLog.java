/*
 * Receives alarm records from the render engine and decides how each one is handled. onAlarmRecord
 * drops uninteresting records on the calling thread and queues the rest as RenderLogTask runs on
 * MapReport's executor. Each task pulls a map key out of the message, builds one formatted record,
 * counts tile finishes and failures per key in the shared keyCounts map, and logs or reports the
 * record according to severity. reportAndClearCounts later sends each key's totals and removes
 * them, so counting starts again from zero.
 */
package com.sankuai.meituan.mapsdk.core.utils;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.mtmap.rendersdk.LogRecord;
import com.sankuai.meituan.mapsdk.mapcore.MTMapServiceCenter;
import com.sankuai.meituan.mapsdk.mapcore.config.MapConfig;
import com.sankuai.meituan.mapsdk.mapcore.report.MapReport;
import com.sankuai.meituan.mapsdk.mapcore.report.ReportManager;
import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.model.Platform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class MapRenderLog extends LogRecord {

    public static final int STATE_IDLE = 0;
    public static final int STATE_PENDING = 1;
    public static final int STATE_DONE = 2;

    /**
     * Maps each map key to a two-element list, where index 0 holds finished tile loads and index 1
     * holds failed ones. In the shown code it is changed only by tasks run on
     * MapReport.getExecutor().
     */
    public static final Map<String, List<Integer>> keyCounts = new HashMap<>();

    /**
     * Reads the config as four decimal digits in the order Error, Warning, Info, Debug, and a
     * digit enables its level only when it equals exactly 1. For example, 1010 enables Error and
     * Info but not Warning or Debug. With no debug info every severity is off.
     */
    private boolean isSeverityEnabled(int severity){
        MapConfig.MapDebugInfo mapDebugInfo = MapConfig.getMapDebugInfo(null);
        if (mapDebugInfo == null) {
            return false;
        }
        // 每一位十进制数分别对应 Error、Warning、Info、Debug 的开关
        int severityConfig = mapDebugInfo.getSeverityConfig();
        int logErrorLevel = severityConfig / 1000;
        int logWarnLevel = severityConfig % 1000/100;
        int logNormalInfoLevel = severityConfig % 100/10;
        int logDebugLevel = severityConfig % 10;
        return (logErrorLevel == 1 && severity == EventSeverity.Error.ordinal()) ||
                (logWarnLevel == 1 && severity == EventSeverity.Warning.ordinal()) ||
                (logNormalInfoLevel == 1 && severity == EventSeverity.Info.ordinal()) ||
                (logDebugLevel == 1 && severity == EventSeverity.Debug.ordinal());
    }

    /**
     * The key's entry is removed inside the executor task, so the counts for that key start again.
     * Keys with no entry, or with a list that is not exactly two long, report nothing.
     */
    public static void reportAndClearCounts(final Platform platform, final String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        MapReport.getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                List<Integer> ids = keyCounts.remove(key);
                if (ids == null || ids.size() != 2) {
                    return;
                }
                // The finished count goes out under 21400002 and the failed count under 21400004,
                // which match the tile codes counted in countTileEvent.
                MapReport.reportCount(platform, key, ids.get(0), 21400002);
                MapReport.reportCount(platform, key, ids.get(1), 21400004);
            }
        });
    }

    /**
     * Fixed snapshot of one alarm record. The report flag says whether the record's severity was
     * switched on in the debug config when it was queued.
     */
    public static class RenderLogTask implements Runnable {
        public final int severity;
        public final int event;
        public final long code;
        public final String name;
        public final String message;
        public final boolean report;

        public RenderLogTask(int severity, int event, long code, String name, String message, boolean report) {
            this.severity = severity;
            this.event = event;
            this.code = code;
            this.name = name;
            this.message = message;
            this.report = report;
        }

        /**
         * The first use of a key creates [0, 0]. A finished load adds to index 0 and a failure
         * adds to index 1.
         */
        private void incrementKeyCount(boolean isFinish, String key) {
            if (key == null) {
                return;
            }
            List<Integer> ids = keyCounts.get(key);
            if (ids == null) {
                ids = new ArrayList<>();
                ids.add(0);
                ids.add(0);
                keyCounts.put(key, ids);
            }
            if (isFinish) {
                ids.set(0, ids.get(0) + 1);
            } else {
                ids.set(1, ids.get(1) + 1);
            }
        }

        /**
         * Takes the text after the userURLParameters]: marker, parses it as an encoded query and
         * returns its key parameter. For example, the text "...userURLParameters]:key=abc&v=1"
         * gives "abc". A null message, a missing marker or an empty key all give "no_key".
         */
        private String findMapKey(String message) {
            if (message == null) {
                return "no_key";
            }
            String compareStr = "userURLParameters]:";
            String[] split;
            String throwableMsg;
            try {
                // split treats the marker as a regular expression. Any throwable it raises is
                // logged and reported, and the method then returns "no_key".
                split = message.split(compareStr);
            }catch (Throwable throwable){
                throwableMsg = "throwable msg: "+ throwable.getMessage() +"; render log split error content:" + message;

                LogUtil.log(throwableMsg);
                ReportManager.report(5, MTMapServiceCenter.getContext(), 3, "no_key", "findMapKey", 667, throwableMsg);
                return "no_key";
            }
            if (split.length<2) {
                return "no_key";
            }

            String mapKey;
            Uri uri = new Uri.Builder().encodedQuery(split[1]).build();
            if (uri == null) {
                return "no_key";
            }
            mapKey = uri.getQueryParameter("key");
            if (TextUtils.isEmpty(mapKey)) {
                return "no_key";
            }
            return mapKey;
        }

        /**
         * Only Tile events count. An Error with code 1400004 named EnumToStringUnknown counts as a
         * failure, and an Info with code 1400002 named TileFinishLoad counts as a finish.
         */
        private void countTileEvent(String key) {
            boolean isLoadTile = event == Event.Tile.ordinal();
            if (!isLoadTile) {
                return;
            }
            if (severity == EventSeverity.Error.ordinal()
                    && code == 1400004
                    && TextUtils.equals(name, "EnumToStringUnknown")) {
                incrementKeyCount(false, key);
            } else if (severity == EventSeverity.Info.ordinal()
                    && code == 1400002
                    && TextUtils.equals(name, "TileFinishLoad")) {
                incrementKeyCount(true, key);
            }
        }

        /**
         * Severities that are not Debug, Warning or Error, Info included, map to Log.INFO.
         */
        private int toLogLevel(int severity) {
            int level;
            if (severity == EventSeverity.Debug.ordinal()) {
                level = Log.DEBUG;
            } else if (severity == EventSeverity.Warning.ordinal()) {
                level = Log.WARN;
            } else if (severity == EventSeverity.Error.ordinal()) {
                level = Log.ERROR;
            } else {
                level = Log.INFO;
            }
            return level;
        }

        /**
         * severity and event must be valid ordinals, because values()[index] throws for anything
         * out of range.
         */
        @Override
        public void run() {
            Context context = MTMapServiceCenter.getContext();
            String key = findMapKey(message);
            final String record = String.format(Locale.getDefault(),
                    "severity:%s,event:%s,code:%s,codeString:%s,message:%s,renderVer:%s,mtdMapVer:%s,mapKey:%s",
                    EventSeverity.values()[severity].name(), Event.values()[event],
                    code, name, message, "4.1222.3", "4.1222.3", key);

            // Counting happens before the severity branches, so a tile error is counted even
            // though the Error branch returns early.
            countTileEvent(key);

            if (severity == EventSeverity.Warning.ordinal()) {
                LogUtil.log(record);
            }
            // Two event and code pairs, plus code 1700001 for any event, are always reported with
            // a named status. Any other error is reported only when MapReport.shouldReport(key,
            // 100000L) allows it.
            if (severity == EventSeverity.Error.ordinal()) {
                if (event == Event.General.ordinal() && code == 1500002) {
                    ReportManager.reportWithStatus(Log.ERROR, context, 3, key, "onAlarmRecord", 3003L,
                            record, "MTMapAndroidMapsExceptionStatus", 1.0f);
                } else if (event == Event.Style.ordinal() && code == 1600001) {
                    ReportManager.reportWithStatus(Log.ERROR, context, 3, key, "onAlarmRecord", 2002L,
                            record, "MTMapAndroidOverlayExceptionStatus", 1.0f);
                } else if (code == 1700001){
                    ReportManager.reportWithStatus(Log.ERROR, context, 3, key, "onAlarmRecord",
                            code, record, "MTMapRenderFailureStatus", 1.0f);
                } else {
                    if (MapReport.shouldReport(key, 100000L)) {
                        ReportManager.reportWithStatus(Log.ERROR, context, 3, key, "onAlarmRecord", code,
                                record, null, 1.0f);
                    }
                }
                // Errors never reach the general report below, even when report is true.
                return;
            }

            // Non-error records are reported only when their severity is switched on in the
            // config. Warnings have already been written to the local log whether or not that is
            // so.
            if (report) {
                ReportManager.report(toLogLevel(severity), context, 3, key, "onAlarmRecord", (int) code, record);
            }
        }
    }

    /**
     * Plain records without a message are ignored.
     */
    @Override
    public void onRecord(int severity, int event, long code, String name) {
    }

    /**
     * A record is queued if it is a tile Info or Error, any Warning or Error, or a severity
     * switched on in the config. Everything else is dropped here, before any work reaches the
     * executor.
     */
    @Override
    public void onAlarmRecord(int severity, int event, long code, String name, String message) {
        boolean hasSeverityConfig = isSeverityEnabled(severity);
        if (isTileLoadEvent(severity, event) || isWarningOrError(severity) || hasSeverityConfig) {
            MapReport.getExecutor().execute(new RenderLogTask(severity, event, code, name, message, hasSeverityConfig));
        }
    }

    private boolean isTileLoadEvent(int severity, int event) {
        boolean isLoadTile = event == Event.Tile.ordinal();
        return isLoadTile && (severity == EventSeverity.Info.ordinal() || severity == EventSeverity.Error.ordinal());
    }

    private boolean isWarningOrError(int severity) {
        return severity == EventSeverity.Warning.ordinal() || severity == EventSeverity.Error.ordinal();
    }

    /**
     * Returns the live shared map itself, as a raw type.
     */
    public static Map getKeyCounts() {
        return keyCounts;
    }
}
