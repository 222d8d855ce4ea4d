/*
 * Holds one config's metadata and converts it to and from the string map stored on disk. toMap
 * writes customer, etag, debug, query and an oldDomain flag as plain entries, and packs the
 * numeric and boolean settings as JSON under "horn". loadFromMap reads them back, and computeHash
 * ties customer and etag together for the load-time check.
 */
package com.meituan.android.common.horn2.storage;

import androidx.annotation.NonNull;

import java.util.Map;

import org.json.JSONObject;

public class StorageBean {

    public long version;
    public long cacheDuration;
    public long pollDuration;
    public String debug;
    public String customer;
    public boolean overTime;
    public boolean cleanCacheForUpgrade;
    public String query;
    /**
     * Not written by toMap; only held in memory.
     */
    public Object tempValue;
    public String etag;
    public boolean oldDomain = false;

    @NonNull
    public final String key;
    public final int flags;

    private static final String VALUE_TRUE = "1";
    private static final String VALUE_FALSE = "0";

    public StorageBean(@NonNull String key, int flags) {
        this.key = key;
        this.flags = flags;
    }

    /**
     * A missing "oldDomain" gives false. JSON defaults are version 0, cacheDuration 10 and
     * pollDuration 0. If "horn" is absent or not valid JSON, the exception is caught and those
     * fields keep their previous values. etag is changed only when the key is present.
     */
    public void loadFromMap(Map<String, String> confMap) {
        customer = confMap.get("customer");
        debug = confMap.get("debug");
        String hornStr = confMap.get("horn");
        query = confMap.get("query");
        if (confMap.containsKey("oldDomain")) {
            this.oldDomain = VALUE_TRUE.equals(confMap.get("oldDomain"));
        } else {
            this.oldDomain = false;
        }

        try {
            JSONObject hornValues = new JSONObject(hornStr);
            version = hornValues.optLong("version", 0L);
            overTime = hornValues.optBoolean("overTime", false);
            cacheDuration = hornValues.optLong("cacheDuration", 10L);
            pollDuration = hornValues.optLong("pollDuration", 0L);
            cleanCacheForUpgrade = hornValues.optBoolean("cleanCacheForUpgrade", false);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        if (confMap.containsKey("etag")) {
            this.etag = confMap.get("etag");
        }
    }

    /**
     * Null fields concatenate as "null": customer "x" with a null etag hashes the string "xnull".
     * String.hashCode is defined by its content, so the value matches across processes.
     */
    public String computeHash() {
        return String.valueOf((customer + etag).hashCode());
    }

    /**
     * Unset string fields are written as null values; the booleans in the JSON use real true and
     * false.
     */
    public void toMap(Map<String, String> faceMap) {
        faceMap.put("customer", customer);
        faceMap.put("etag", etag);
        faceMap.put("debug", debug);
        faceMap.put("query", query);
        faceMap.put("oldDomain", oldDomain ? VALUE_TRUE : VALUE_FALSE);
        try {
            JSONObject object = new JSONObject();
            object.put("version", version);
            object.put("overTime", overTime);
            object.put("cacheDuration", cacheDuration);
            object.put("pollDuration", pollDuration);
            object.put("cleanCacheForUpgrade", cleanCacheForUpgrade);
            faceMap.put("horn", object.toString());
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
