/*
 * Records background mobile-data traffic per URL, with query and fragment removed, or per record
 * key when a record has no URL, and reports the largest entries. onTrafficRecord picks the key,
 * and accumulateDetail adds the bytes to a DetailUnit in detailUnitMap, using the webview unit for
 * mtWebview records. onDispatcherAttached moves each unit out of the map into a database row dated
 * bgStartTime. createRecord reads back the 20 rows of one date with the most background traffic.
 * The tag is bg_URIDetail.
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
import com.meituan.metrics.traffic.trace.MTWebviewDetailUnit;
import com.meituan.metrics.traffic.trace.TraceSQLHelper;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.common.utils.ProcessUtils;

import java.net.URI;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 按URL记录后台移动流量，入库并生成上报数据
 */
public class BgURLDetailTrafficTrace extends BgTrafficTrace {
    private static final String TAG11 = "BgURLDetailTrafficTrace";
    /**
     * Maps a URL or record key to its running unit. Entries are added by accumulateDetail and
     * taken out by onDispatcherAttached or onFlush.
     */
    private final ConcurrentHashMap<String, DetailUnit> detailUnitMap = new ConcurrentHashMap<>();

    public BgURLDetailTrafficTrace() {
        super("URIDetail");
    }

    /**
     * 消费流量事件，记录流量数据
     *
     * @param record 流量数据记录
     */
    @Override
    public void onTrafficRecord(TrafficRecord record, int type) {
        if (!isRunning() || NetWorkUtils.isWifiConnected(Metrics.getInstance().getContext())) {
            return;
        }
        // Only records passed with type 1000 are counted here.
        if (type == 1000) {
            if (!TextUtils.isEmpty(record.getUrl())) {
                try {
                    // The key keeps the scheme, host and path, so requests that differ only in
                    // query, fragment or port share one entry. A URL that fails to parse is
                    // logged, and its bytes are dropped.
                    URI uri = new URI(record.getUrl());
                    String location = uri.getScheme() + "://" + uri.getHost() + uri.getPath();
                    accumulateDetail(location, record);
                } catch (Throwable t) {
                    Logger.getInstance().error(TAG11, "onTrafficIntercepted name:", getTag(), t);
                }
            } else {
                // A record without a URL falls back to its own key. When that key is empty too,
                // the record is ignored.
                String key = record.getKey();
                if (!TextUtils.isEmpty(key)) {
                    accumulateDetail(key, record);
                }
            }
        }
    }

    @Override
    public void onFlush() {
        // super deletes this tag's stored rows, and clearing the map also drops traffic that has
        // not been saved yet.
        super.onFlush();
        detailUnitMap.clear();
    }

    @Override
    public void onDispatcherAttached(TrafficDispatcher trafficService) {
        if (detailUnitMap.size() == 0) {
            return;
        }
        LinkedList<ContentValues> contentValuesList = new LinkedList<>();
        for (Map.Entry<String, DetailUnit> urlUnitEntry : detailUnitMap.entrySet()) {
            // Each unit is taken out before it is read, so traffic added later stays for the next save.
            detailUnitMap.remove(urlUnitEntry.getKey(), urlUnitEntry.getValue());
            ContentValues contentValues = new ContentValues();
            // Rows are dated bgStartTime, the date createRecord filters on.
            contentValues.put("date", bgStartTime);
            contentValues.put("process_name", ProcessUtils.getCurrentProcessName());
            contentValues.put("type", getTag());
            contentValues.put("traffic_key", urlUnitEntry.getKey());
            // A background unit leaves total at 0, so the sent bytes stored are upTotal
            contentValues.put("up", urlUnitEntry.getValue().upTotal);
            contentValues.put("down", urlUnitEntry.getValue().downTotal);
            contentValues.put("background_mobile", urlUnitEntry.getValue().bgMobileTotal);
            contentValues.put("count", urlUnitEntry.getValue().count);
            contentValuesList.add(contentValues);
            Logger.getInstance().debug(TAG11, "saveTraceToStorage:", urlUnitEntry.getKey(), "------->", urlUnitEntry.getValue().toString());
            trafficService.dispatch(urlUnitEntry.getKey() + "------->" + urlUnitEntry.getValue().toString() + "bgStartTime " + bgStartTime, getTag() + " saveTraceToStorage");
        }
        // Saved units were removed above, so the next save writes only new traffic.
        String[] values = new String[]{"background_mobile", "up", "down", "count"};
        // The four key columns pick out the stored row for each URL. type and date are also the
        // columns createRecord filters on.
        String[] keys = new String[]{"type", "traffic_key", "date", "process_name"};
        TraceSQLHelper.getInstance().save(contentValuesList, values, keys, true, false, null);
    }

    @Override
    public Object createRecord(long predate, TrafficDispatcher trafficService) {
        String[] values = new String[]{"process_name", "traffic_key", "background_mobile", "up", "down", "count"};
        // Selects rows of this tag and date with at least 1 background byte, largest first, at
        // most 20, so the report carries the top 20 URLs.
        String selectClause = new StringBuilder("type")
                .append("=? and ")
                .append("date")
                .append("=? and ")
                .append("background_mobile")
                .append(">=? ")
                .toString();
        String[] whereArgs = new String[]{getTag(), String.valueOf(predate), String.valueOf(1)};
        String order = new StringBuilder("background_mobile").append(" desc").toString();
        String limit = String.valueOf(20);
        Pair<String, LinkedList<ContentValues>> compat = TraceSQLHelper.getInstance().query(values, selectClause, whereArgs, order, limit);
        JSONArray jsonArray = new JSONArray();
        // An empty first element means success. A non-empty one is an error message, reported as
        // one object whose uri holds that message and whose totals are -1.
        if (TextUtils.isEmpty(compat.first)) {
            for (ContentValues contentValues : compat.second) {
                try {
                    long total = contentValues.getAsLong("background_mobile");
                    if (total == 0) {
                        continue;
                    }
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("processName", contentValues.getAsString("process_name"));
                    jsonObject.put("bgURI", contentValues.getAsString("traffic_key"));
                    jsonObject.put("backgroundMobileTotal", total);
                    jsonObject.put("upTotal", contentValues.getAsLong("up"));
                    jsonObject.put("downTotal", contentValues.getAsLong("down"));
                    // count is read back as a string.
                    jsonObject.put("count", contentValues.getAsString("count"));
                    jsonArray.put(jsonObject);
                } catch (Throwable t) {
                    Logger.getInstance().error(TAG11, "fetchTraceForReport first为空，error:", t.getLocalizedMessage());
                }
            }
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("uri", compat.first);
                jsonObject.put("backgroundMobileTotal", -1);
                jsonObject.put("upTotal", -1);
                jsonObject.put("downTotal", -1);
                jsonArray.put(jsonObject);
            } catch (Throwable t) {
                Logger.getInstance().error(TAG11, "fetchTraceForReport first不为空，error:", t.getLocalizedMessage());
            }
        }

        trafficService.dispatch(jsonArray.toString(), getTag() + " fetchTraceForReport" + "bgStartTime " + predate);
        // Unlike the base class, an empty array is returned as it is, not as null.
        return jsonArray;
    }

    void accumulateDetail(String key, TrafficRecord record) {
        // An existing unit gets the bytes added, through the referer-aware method when it is a
        // webview unit.
        DetailUnit mt = detailUnitMap.get(key);
        if (mt != null) {
            if (mt instanceof MTWebviewDetailUnit) {
                ((MTWebviewDetailUnit) mt).addBackgroundUrlTraffic(record.rxBytes, record.txBytes, false, record.getMTWebviewReferer(), Boolean.TRUE);
            } else {
                mt.addBackgroundTraffic(record.rxBytes, record.txBytes, false, true);
            }
        } else {
            TrafficRecord.Detail detail = record.getDetail();
            // The unit type is fixed by the first record seen for a key. An mtWebview detail type
            // gives the webview unit; any other type, or a missing detail, gives a plain
            // DetailUnit.
            mt = (detail != null && TextUtils.equals("mtWebview", detail.type)) ?
                    new MTWebviewDetailUnit(record.rxBytes, record.txBytes, false, record.getMTWebviewReferer(), true) : new DetailUnit(record.rxBytes, record.txBytes, false, true);
            // putIfAbsent returns the unit when another caller stored one first. The call then
            // repeats, and this record's bytes go into the stored unit instead of the discarded
            // one.
            if (detailUnitMap.putIfAbsent(key, mt) != null) {
                accumulateDetail(key, record);
            }
        }
    }

}
