/*
 * A mutable record that callers fill field by field and then turn into a report under one fixed
 * key. mode and requestInterval have no setters and are set through their public fields.
 * getReportData builds a new map on each call from the current field values.
 */
package com.meituan.android.common.horn2;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

/**
 * One config delivery as the monitor service sees it: how it was fetched, from which source, and
 * the version and etag it carried.
 */
public class MonitorRecord {

    /**
     * Every record reports under this key whatever its type, so the data map alone tells records
     * apart.
     */
    static final String REPORT_KEY = "horn_monitor";

    public String type;
    public String source;
    public String action;
    public String fetchType;
    public String mode;
    public String tag;
    public String etag;
    /**
     * Defaults to 0, as do requestInterval and registerCost, when never set.
     */
    public long version;
    public long requestInterval;
    public long registerCost;
    public String error;

    public MonitorRecord() {
    }

    public MonitorRecord(String type) {
        this.type = type;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setFetchType(String fetchType) {
        this.fetchType = fetchType;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public void setVersion(long version) {
        this.version = version;
    }

    public void setRegisterCost(long registerCost) {
        this.registerCost = registerCost;
    }

    public void setError(String error) {
        this.error = error;
    }

    @NonNull
    public String getReportKey() {
        return REPORT_KEY;
    }

    @NonNull
    public Map<String, Object> getReportData() {
        // All eleven keys are always present, with null values for unset strings; the long fields
        // are boxed to Long.
        Map<String, Object> data = new HashMap<>();
        data.put("type", type);
        data.put("source", source);
        data.put("action", action);
        data.put("fetchType", fetchType);
        data.put("mode", mode);
        data.put("tag", tag);
        data.put("etag", etag);
        data.put("version", version);
        data.put("requestInterval", requestInterval);
        data.put("registerCost", registerCost);
        data.put("error", error);
        return data;
    }
}
