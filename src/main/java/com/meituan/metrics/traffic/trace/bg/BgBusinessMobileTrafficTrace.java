/*
 * Keeps background mobile-data traffic for one business, split by URL without its query, channel,
 * business name and the background-play flag, and turns saved rows into report JSON.
 * onTrafficRecord builds a TrafficBgRecord key for each matching record, and accumulateTraffic
 * adds the record's bytes to the DetailUnit kept under that key in trafficBgRecordMap.
 * onDispatcherAttached turns every map entry into a database row dated bgStartTime and then
 * empties the map. createRecord later reads the rows of one date back into a JSON array. onFlush
 * empties the map and, through the base class, deletes this tag's stored rows and resets the base
 * counter.
 */
package com.meituan.metrics.traffic.trace.bg;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Pair;

import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.TrafficDispatcher;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.trace.DetailUnit;
import com.meituan.metrics.traffic.trace.TraceSQLHelper;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class BgBusinessMobileTrafficTrace extends BgTrafficTrace {
    private static final String TAG10 = "BgBusinessMobileTrafficTrace";

    /**
     * Written by the traffic callback and read and cleared by the save step and onFlush, so it is
     * a ConcurrentHashMap. Entries live only until the next save or flush clears the map.
     */
    public ConcurrentHashMap<TrafficRecord.TrafficBgRecord, DetailUnit> trafficBgRecordMap = new ConcurrentHashMap<>();

    public BgBusinessMobileTrafficTrace(String name) {
        super(name);
    }

    /*查询后台流量*/
    private LinkedList<ContentValues> queryTraces(long time) {
        // Selects rows whose type is this trace's tag and whose date equals the given time.
        // whereArgs below holds the column names to read, not selection values.
        String selectClause = new StringBuffer("type")
                .append("=? and ")
                .append("date")
                .append("=?")
                .toString();
        String[] whereArgs = new String[]{"traffic_key", "process_name", "business", "channel", "enable_bg_play", "background_mobile", "up", "down"};
        String[] selectionArgs = new String[]{getTag(), String.valueOf(time)};
        Pair<String, LinkedList<ContentValues>> compat = TraceSQLHelper.getInstance().query(whereArgs, selectClause, selectionArgs, null, null);
        // An empty first element means the query worked and second holds the rows. Otherwise a
        // single placeholder row with -1 in the three byte columns is returned in place of the
        // result.
        if (TextUtils.isEmpty(compat.first)) {
            return compat.second;
        }

        ContentValues contentValues = new ContentValues();
        contentValues.put("background_mobile", -1);
        contentValues.put("up", -1);
        contentValues.put("down", -1);
        LinkedList<ContentValues> contentValuesLinkedList = new LinkedList<>();
        contentValuesLinkedList.add(contentValues);
        HashMap<String, Object> ext = new HashMap<>();
        ext.put("failMsg", compat.first);
        return contentValuesLinkedList;
    }

    /**
     * Reads the enableBgPlay entry of a record's extra map. A null map, a missing entry or false
     * all give false. The entry must be a Boolean, or the cast throws.
     */
    private boolean isEnableBgPlay(Map<String, Object> extraMap) {
        boolean enableBgPlay = false;
        if (extraMap != null) {
            Boolean enableBgPlayObject = (Boolean) extraMap.get("enableBgPlay");
            enableBgPlay = enableBgPlayObject != null && enableBgPlayObject;
        }
        return enableBgPlay;
    }

    /**
     * Keeps only the scheme, "://", the host and the path, so URLs that differ only in query,
     * fragment or port become one key. Empty input, or a string that URI cannot parse, gives null
     * after the stack trace is printed.
     */
    private String toUrlWithoutQuery(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                URI uri = new URI(url);
                return uri.getScheme() + "://" + uri.getHost() + uri.getPath();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Adds the bytes to the unit already stored under an equal key, or stores a new unit seeded
     * with them. TrafficBgRecord's equals and hashCode decide which records share a unit.
     */
    private void accumulateTraffic(TrafficRecord.TrafficBgRecord trafficBgRecord, long rxBytes, long txBytes) {
        if (trafficBgRecordMap.containsKey(trafficBgRecord)) {
            DetailUnit trafficUnit = trafficBgRecordMap.get(trafficBgRecord);
            if (trafficUnit != null) {
                trafficUnit.addBackgroundTraffic(rxBytes, txBytes, false, true);
            }
        } else {
            DetailUnit trafficUnit = new DetailUnit(rxBytes, txBytes, false, true);
            trafficBgRecordMap.put(trafficBgRecord, trafficUnit);
        }
    }

    /**
     * 消费流量事件，记录流量数据
     *
     * @param record 流量数据记录
     */
    @Override
    public void onTrafficRecord(TrafficRecord record, int type) {
        // Records count only while the trace runs and Wi-Fi is not connected. Anything else is
        // ignored, including a null record.
        if (isRunning() && !NetWorkUtils.isWifiConnected(Metrics.getInstance().getContext())) {
            if (record == null) {
                return;
            }
            // 判断是否是live监控
            boolean isLiveMonitor = record.getTrafficBgRecord() != null && TextUtils.equals("mtlive", record.getDetail().type);
            // 判断是否是后台流量监控
            boolean isBgTraffic = TextUtils.equals(BG_PREFIX + record.businessName, getTag());

            // A live record takes its key fields from its own TrafficBgRecord. Any other record
            // matches only when "bg_" plus its businessName equals this tag: for example,
            // businessName X matches a trace built with name X. Such a record then uses its URL,
            // channel, business name and extra map.
            if (isLiveMonitor || isBgTraffic) {
                TrafficRecord.TrafficBgRecord trafficBgRecord = new TrafficRecord.TrafficBgRecord();
                String trafficKey = isLiveMonitor ? record.getTrafficBgRecord().trafficKey : record.getUrl();
                String channel = isLiveMonitor ? record.getTrafficBgRecord().channel : record.channel;
                String business = isLiveMonitor ? record.getTrafficBgRecord().business : record.businessName;
                boolean enableBgPlay = isLiveMonitor ? record.getTrafficBgRecord().enableBgPlay : isEnableBgPlay(record.extraMap);

                // The query is stripped before the key is stored, so the map groups traffic by URL
                // path.
                trafficBgRecord.trafficKey = toUrlWithoutQuery(trafficKey);
                trafficBgRecord.channel = channel;
                trafficBgRecord.business = business;
                trafficBgRecord.enableBgPlay = enableBgPlay;

                accumulateTraffic(trafficBgRecord, record.rxBytes, record.txBytes);

                Logger.getInstance().debug("BgBusinessMobileTrafficTrace", "onTrafficIntercepted name:", getTag(), record.toString());
            }
        }
    }

    @Override
    public void onFlush() {
        trafficBgRecordMap.clear();
        super.onFlush();
    }

    @Override
    public void onDispatcherAttached(TrafficDispatcher trafficService) {
        // An empty map means nothing was accumulated since the last save or flush, so no rows are
        // written.
        if (trafficBgRecordMap.isEmpty()) {
            Logger.getInstance().debug("BgBusinessMobileTrafficTrace", "saveTraceToStorage trafficBgRecordMap为空，无需更新直接返回，name:", getTag());
            return;
        }

        LinkedList<ContentValues> contentValuesList = new LinkedList<>();
        for (Map.Entry<TrafficRecord.TrafficBgRecord, DetailUnit> trafficUnitEntry : trafficBgRecordMap.entrySet()) {
            ContentValues contentValues = new ContentValues();
            // Each row is dated with bgStartTime, the value loaded in setActive, which is the date
            // createRecord queries by.
            contentValues.put("date", bgStartTime);
            contentValues.put("process_name", ProcessUtils.getCurrentProcessName());
            contentValues.put("business", trafficUnitEntry.getKey().business);
            contentValues.put("channel", trafficUnitEntry.getKey().channel);
            contentValues.put("type", getTag());
            contentValues.put("traffic_key", trafficUnitEntry.getKey().trafficKey);
            contentValues.put("background_mobile", trafficUnitEntry.getValue().bgMobileTotal);
            // A background unit leaves total at 0, so the sent bytes stored are upTotal
            contentValues.put("up", trafficUnitEntry.getValue().upTotal);
            contentValues.put("down", trafficUnitEntry.getValue().downTotal);
            contentValues.put("enable_bg_play", String.valueOf(trafficUnitEntry.getKey().enableBgPlay));
            contentValuesList.add(contentValues);

            // Each key is also sent to the dispatcher as text together with bgStartTime.
            trafficService.dispatch(trafficUnitEntry.getKey().toString() + "bgStartTime " + bgStartTime, getTag() + " saveTraceToStorage");
        }

        Logger.getInstance().debug("BgBusinessMobileTrafficTrace", "saveTraceToStorage getName:", getTag(), "，cvs:", contentValuesList);

        // The map is emptied after all rows are built and before the save, so the next save starts
        // from an empty map.
        trafficBgRecordMap.clear();

        // values names the columns to write. wheres names the seven columns that pick out the
        // stored row for each entry.
        String[] values = new String[]{"background_mobile", "up", "down", "count"};
        String[] wheres = new String[]{"enable_bg_play", "process_name", "channel", "business", "type", "traffic_key", "date"};
        TraceSQLHelper.getInstance().save(contentValuesList, values, wheres, true, false, null);

    }

    @Override
    public Object createRecord(long predate, TrafficDispatcher trafficService) {
        // Reads this tag's rows for the given date. On a query error this is the single
        // placeholder row with -1 totals.
        LinkedList<ContentValues> contentValuesList = queryTraces(predate);
        JSONArray jsonArray = new JSONArray();
        for (ContentValues contentValues : contentValuesList) {
            try {
                // A missing background_mobile value makes this unboxing throw; the catch logs the
                // error and skips the row. Rows with zero background traffic are left out, but the
                // -1 placeholder passes. Its string columns are absent, so each put with null adds
                // no key, and its object carries only the three -1 totals.
                long backgroundMobileTotal = contentValues.getAsLong("background_mobile");
                if (backgroundMobileTotal == 0) {
                    continue;
                }
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("processName", contentValues.getAsString("process_name"));
                jsonObject.put("uri", contentValues.getAsString("traffic_key"));
                jsonObject.put("business", contentValues.getAsString("business"));
                jsonObject.put("channel", contentValues.getAsString("channel"));
                jsonObject.put("backgroundMobileTotal", backgroundMobileTotal);
                jsonObject.put("upTotal", contentValues.getAsLong("up"));
                jsonObject.put("downTotal", contentValues.getAsLong("down"));
                jsonObject.put("enableBgPlay", contentValues.getAsString("enable_bg_play"));
                jsonArray.put(jsonObject);
            } catch (Throwable t) {
                Logger.getInstance().error("BgBusinessMobileTrafficTrace", "fetchTraceForReport name:", getTag(), "，error:", t);
            }
        }

        // The array text is dispatched even when it is empty, but an empty array is returned as
        // null.
        trafficService.dispatch(jsonArray.toString(), getTag() + " fetchTraceForReport" + "bgStartTime" + predate);
        return jsonArray.length() > 0 ? jsonArray : null;
    }

}
