package com.meituan.android.common.statistics.channel;

import android.util.Log;

import com.meituan.android.common.statistics.Statistics;
import com.meituan.android.common.statistics.enrich.EnricherRunner;
import com.meituan.android.common.statistics.entity.EventInfo;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;

/**
 * One named analytics channel. Page and module events are recorded in order with their page key,
 * ids and parameters; sending them on is the reporting service's job, which is not present here,
 * so they stay on the device. Each event gets the enrichers' fields under "lx_inner_data".
 */
public class Channel {

    private static final String TAG = "StatisticsChannel";

    private final String name;
    private final List<Map<String, Object>> events = Collections.synchronizedList(new ArrayList<Map<String, Object>>());

    public Channel(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        record("MC", pageInfoKey, cid, bid, params);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        record("MV", pageInfoKey, cid, bid, params);
    }

    /**
     * A module click or view at a position in a list.
     */
    public void writeModelClick(String pageInfoKey, String bid, Map<String, Object> params, String cid, int index) {
        Map<String, Object> event = event("MC", pageInfoKey, cid, bid, params);
        event.put("index", index);
        add(event);
    }

    public void writeModelView(String pageInfoKey, String bid, Map<String, Object> params, String cid, int index) {
        Map<String, Object> event = event("MV", pageInfoKey, cid, bid, params);
        event.put("index", index);
        add(event);
    }

    /**
     * An event built by its caller, kept under its own kind with its action, element and index.
     */
    public void writeEvent(String pageInfoKey, EventInfo eventInfo) {
        Map<String, Object> event = event(String.valueOf(eventInfo.nm), pageInfoKey, eventInfo.val_cid, eventInfo.val_bid, eventInfo.val_lab);
        event.put("act", eventInfo.val_act);
        event.put("element_id", eventInfo.element_id);
        event.put("index", eventInfo.index);
        add(event);
    }

    /**
     * An event built by its caller that names no page.
     */
    public void writeEvent(EventInfo eventInfo) {
        writeEvent(null, eventInfo);
    }

    public void writeModelEdit(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        record("ME", pageInfoKey, cid, bid, params);
    }

    public void writeSystemCheck(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        record("SC", pageInfoKey, cid, bid, params);
    }

    public void writeBizOrder(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        record("BO", pageInfoKey, cid, bid, params);
    }

    public void writeBizPay(String pageInfoKey, String bid, Map<String, Object> params, String cid) {
        record("BP", pageInfoKey, cid, bid, params);
    }

    public void writePageView(String pageInfoKey, String cid, Map<String, Object> params) {
        record("PV", pageInfoKey, cid, null, params);
    }

    public void writePageDisappear(String pageInfoKey, String cid, Map<String, Object> params) {
        record("PD", pageInfoKey, cid, null, params);
    }

    /**
     * The automatic page view of a page, under the page name given for it.
     */
    public void writeAutoPageView(String pageInfoKey, Map<String, Object> params) {
        record("PV", pageInfoKey, Statistics.getPageName(pageInfoKey), null, params);
    }

    public void writeAutoPageDisappear(String pageInfoKey, Map<String, Object> params) {
        record("PD", pageInfoKey, Statistics.getPageName(pageInfoKey), null, params);
    }

    /**
     * The events recorded so far, oldest first.
     */
    public List<Map<String, Object>> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    private void record(String type, String pageInfoKey, String cid, String bid, Map<String, Object> params) {
        add(event(type, pageInfoKey, cid, bid, params));
    }

    private Map<String, Object> event(String type, String pageInfoKey, String cid, String bid, Map<String, Object> params) {
        Map<String, Object> event = new HashMap<>();
        event.put("nm", type);
        event.put("page", pageInfoKey);
        event.put("cid", cid);
        if (bid != null) {
            event.put("bid", bid);
        }
        event.put("lab", params == null ? Collections.<String, Object>emptyMap() : new HashMap<>(params));
        event.put("tm", System.currentTimeMillis());
        return event;
    }

    /**
     * Events the event cache held back, each kept as its JSON gives it.
     */
    public void reportCacheEventListAfterPv(Queue<EventCache.CachedEvent> cachedEvents, JSONObject cachedImgJsons, boolean clearUUID) {
        if (cachedEvents == null) {
            return;
        }
        for (EventCache.CachedEvent cached : cachedEvents) {
            Map<String, Object> event = new HashMap<>();
            Iterator<String> keys = cached.json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                event.put(key, cached.json.opt(key));
            }
            add(event);
        }
    }

    private void add(Map<String, Object> event) {
        JSONObject json = new JSONObject();
        try {
            json.put("nm", event.get("nm"));
            json.put("val_cid", event.get("cid"));
            json.put("val_bid", event.get("bid"));
        } catch (Exception e) {
            // ignore
        }
        EnricherRunner.preProcessAll(Statistics.getContext(), json);
        event.put("lx_inner_data", json.optJSONObject("lx_inner_data"));
        events.add(event);
        Log.d(TAG, name + " " + event);
    }
}
