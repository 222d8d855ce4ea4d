/*
 * Keeps per-key byte totals in memory and moves them to the daily trace table. Subclasses pick a
 * key in onTrafficIntercepted and call addRecordByKey. saveTraceStorage swaps the in-memory map
 * for an empty one under the lock and writes one row per key for today and this process, adding
 * onto any row already stored. fetchTraceForReport reads a date's rows, largest total first, into
 * a JSON array that it also hands to the dispatcher. Switching the trace on or off registers or
 * unregisters it with the traffic listener proxy.
 */
package com.meituan.metrics.traffic.trace;

import android.content.ContentValues;
import android.util.Pair;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.traffic.TrafficDispatcher;
import com.meituan.metrics.traffic.TrafficListenerProxy;
import com.meituan.metrics.traffic.TrafficRecord;
import com.meituan.metrics.traffic.TrafficTrace;
import com.meituan.metrics.util.TimeUtil;
import com.sankuai.common.utils.NetWorkUtils;
import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Adds traffic records into one unit per key (a url, a host, a page), then writes one row per
 * type, key, date and process; the report lists each key's row under the trace's key name.
 */
public class DetailTrafficTrace extends TrafficTrace {

    private final String keyName;
    /**
     * Not final, because saveTraceStorage replaces it. Additions and the swap both hold unitsLock,
     * so each record lands in exactly one map: the one being saved or its replacement.
     */
    private Map<String, DetailUnit> units = new ConcurrentHashMap<>();
    private final Object unitsLock = new Object();

    public DetailTrafficTrace(String name, String keyName) {
        super(name);
        this.keyName = keyName;
    }

    /**
     * Adds the record's bytes to the unit of key, on the network the device is on now.
     */
    public void addRecordByKey(String key, TrafficRecord record) {
        // Read once, before the lock, so all of the record's bytes are booked to one network,
        // Wi-Fi or mobile.
        boolean wifi = NetWorkUtils.isWifiConnected(Metrics.getInstance().getContext());
        synchronized (unitsLock) {
            DetailUnit unit = units.get(key);
            if (unit == null) {
                units.put(key, new DetailUnit(record.rxBytes, record.txBytes, wifi));
            } else {
                unit.addTrafficByNetwork(record.rxBytes, record.txBytes, wifi);
            }
        }
    }

    @Override
    public void clearTraceStorage(String date) {
        TraceSQLHelper.getInstance().delete(getName(), date);
    }

    @Override
    public void saveTraceStorage() {
        if (!isEnabled() || units.isEmpty()) {
            return;
        }
        Map<String, DetailUnit> saved;
        synchronized (unitsLock) {
            saved = units;
            units = new ConcurrentHashMap<>();
        }
        String date = TimeUtil.currentSysDate();
        LinkedList<ContentValues> list = new LinkedList<>();
        for (Map.Entry<String, DetailUnit> entry : saved.entrySet()) {
            ContentValues cv = new ContentValues();
            cv.put("type", getName());
            cv.put("traffic_key", entry.getKey());
            cv.put("date", date);
            cv.put("process_name", ProcessUtils.getCurrentProcessName());
            cv.put("value", entry.getValue().total);
            cv.put("up", entry.getValue().upTotal);
            cv.put("down", entry.getValue().downTotal);
            cv.put("wifi", entry.getValue().wifiTotal);
            cv.put("mobile", entry.getValue().mobileTotal);
            list.add(cv);
        }
        // With accumulate set, a stored row of the same type, key, date and process gets these
        // counts added, so several saves in one day sum; for example, 300 then 200 bytes leave
        // value 500.
        TraceSQLHelper.getInstance().save(list, new String[]{"value", "up", "down", "wifi", "mobile"},
                new String[]{"type", "traffic_key", "date", "process_name"}, true);
    }

    @Override
    public Object fetchTraceForReport(String date, TrafficDispatcher dispatcher) {
        // A failed query yields an empty list, so the dispatcher then gets "[]".
        Pair<String, LinkedList<ContentValues>> pair = TraceSQLHelper.getInstance().query(
                new String[]{"traffic_key", "process_name", "value", "up", "down", "wifi", "mobile"},
                "type=? and date=?", new String[]{getName(), date}, "value desc", null);
        JSONArray array = new JSONArray();
        for (ContentValues cv : pair.second) {
            // A row whose conversion throws is left out, and the other rows still go into the
            // report.
            try {
                JSONObject obj = new JSONObject();
                obj.put(keyName, cv.getAsString("traffic_key"));
                obj.put("processName", cv.getAsString("process_name"));
                obj.put("total", cv.getAsLong("value"));
                obj.put("upTotal", cv.getAsLong("up"));
                obj.put("downTotal", cv.getAsLong("down"));
                obj.put("wifiTotal", cv.getAsLong("wifi"));
                obj.put("mobileTotal", cv.getAsLong("mobile"));
                array.put(obj);
            } catch (Throwable ignored) {
            }
        }
        dispatcher.dispatch(array.toString(), getName());
        return array;
    }

    @Override
    public void onSwitchChanged(boolean on) {
        super.onSwitchChanged(on);
        if (on) {
            TrafficListenerProxy.getInstance().addListener(this);
        } else {
            TrafficListenerProxy.getInstance().removeListener(this);
        }
    }
}
