/*
 * Tracks, for each "host::frontKey" file key, the last time LRU cleaning removed the file and the
 * last time it was downloaded, persisted as one JSON object under "rep-record". Every record call
 * first runs checkAndRotateDaily. On the first call of a new UTC day, that method shifts the two
 * stored day timestamps and reports, per framework, how many files removed since the previous
 * rotation were downloaded again afterwards. At rotation, entries older than the previous rotation
 * and entries counted as repeats are dropped. Public entry points are synchronized and do a full
 * read-modify-write of the record.
 */
package com.meituan.android.cipstorage;

import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

class RepetitiveDownloadRecorder {

    private static final String RECORD_KEY = "rep-record";
    private static final String KEY_SEPARATOR = "::";

    private static final String CURRENT_TIMESTAMP_KEY = "rep-current-timestamp";
    private static final String LAST_TIMESTAMP_KEY = "rep-last-timestamp";
    private static final String REPEAT_KEY = "repeat";
    private static final String REMOVED_KEY = "removed";

    private static final String RECORD_STORAGE_NAME = "cips_metrics_rep_record";
    /**
     * Created lazily and kept static; it stays null, and getStorage retries on each call, until
     * the metrics app context is set.
     */
    private static CIPStorageCenter recorderStorage;

    private static final String METRIC_NAME = "cipsm.filerdr";

    private static CIPStorageCenter getStorage() {
        if (recorderStorage != null) {
            return recorderStorage;
        }
        if (CIPSMetricsContext.appContext == null) return null;
        recorderStorage = CIPStorageCenter.instance(CIPSMetricsContext.appContext, RECORD_STORAGE_NAME);
        return recorderStorage;
    }

    /**
     * Uses recorderStorage directly because it runs only from checkAndRotateDaily after getStorage
     * succeeded. On the first rotation ever both timestamps are 0, so 0 < 0 fails and nothing is
     * reported.
     */
    private void reportDailyStats(long lastTimestamp, long currentTimestamp, long now) {
        if (!CIPSMetricsContext.strategyController.isTimingEnabled()) return;
        Record record = Record.load(recorderStorage);
        if (record != null && lastTimestamp < currentTimestamp && currentTimestamp < now) {
            Counter removedCounter = new Counter();
            Counter repCounter = new Counter();
            Set<String> removeKeys = new HashSet<>();
            for (Map.Entry<Object, Entry> e : record.entrySet()) {
                Entry value = e.getValue();
                long deleteTime = value.deleteTime;
                long downloadTime = value.downloadTime;
                // Both events are older than the previous rotation, so the entry can no longer
                // count and is pruned.
                if (deleteTime < lastTimestamp && downloadTime < lastTimestamp) {
                    removeKeys.add(String.valueOf(e.getKey()));
                    // 比lastTimestamp还老的记录立即删除
                    continue;
                }
                // Skips entries that were never deleted or were deleted before the window, e.g.
                // deleteTime 0, or deleteTime ≤ lastTimestamp with a newer download.
                if (deleteTime <= 0L || deleteTime <= lastTimestamp) {
                    continue;
                }
                // deleteTime > lastTimestamp
                String framework = String.valueOf(value.framework);
                removedCounter.increment(framework);
                // Example: deleted at 10:00 after lastTimestamp and downloaded again at 12:00
                // counts as both removed and repeated, and the entry is dropped. Deleted with no
                // later download counts only as removed and is kept.
                if (downloadTime > deleteTime) {
                    // 在deleteTime之后又有下载
                    repCounter.increment(framework);
                    removeKeys.add(String.valueOf(e.getKey()));
                }
            }
            if (!removeKeys.isEmpty()) {
                for (String removeKey : removeKeys) {
                    record.remove(removeKey);
                }
                record.save(recorderStorage);
            }
            for (Object framework : removedCounter.keySet()) {
                Map<String, Object> attr = new HashMap<>();
                attr.put("framework", framework);
                attr.put("user_storage_type", CIPSStrategy.getDefaultUserStorageType());
                attr.put("autoCleanABTestKey", CIPSStrategy.getAbTestKey(framework));

                int removed = removedCounter.get(framework) != null ? removedCounter.get(framework) : 0;
                attr.put(REMOVED_KEY, removed);

                int repeated = repCounter.get(framework) != null ? repCounter.get(framework) : 0;
                attr.put(REPEAT_KEY, repeated);

                // removed is at least 1 for each framework here, because keys exist only after an
                // increment; e.g. 3 repeats of 4 removals reports 0.75.
                double report = (double) repeated / (double)removed;

                CIPSMetricsContext.report(METRIC_NAME, "", report, attr, true);
                Log.w("CIPSStrategy", METRIC_NAME + " " + report + " " + attr);
            }
        }
    }

    synchronized boolean  checkAndRotateDaily() {
        CIPStorageCenter storage = getStorage();
        if (storage == null) return false;
        long now = System.currentTimeMillis();
        long currentTimestamp = storage.getLong(CURRENT_TIMESTAMP_KEY, 0L);
        // Dividing epoch milliseconds by 86,400,000 gives a UTC day index, so calls on the same
        // UTC day return without rotating.
        if ((currentTimestamp / 1000 / 3600 / 24) == (now / 1000 / 3600 / 24)) {
            return true;
        }
        long lastTimestamp = storage.getLong(LAST_TIMESTAMP_KEY, 0L);
        // The previous current timestamp becomes the last one and now becomes current. Both are
        // saved before reporting, so the rotation happens once per day even when reporting returns
        // early because timing is disabled.
        storage.setLong(CURRENT_TIMESTAMP_KEY, now);
        storage.setLong(LAST_TIMESTAMP_KEY, currentTimestamp);
        reportDailyStats(lastTimestamp, currentTimestamp, now);
        // Returns false only when no storage is available yet.
        return true;
    }

    synchronized void recordCleanData(Object framework, CIPSStrategy.LRUCleanData cleanData) {
        if (!CIPSStrategy.enabled) return;
        if (!checkAndRotateDaily()) return;
        CIPStorageCenter storage = getStorage();
        long now = System.currentTimeMillis();
        Record record = Record.load(storage);
        if (record == null) return;
        List<CIPSStrategy.SingleFileCleanData> cleanDatas = cleanData.removedFiles;
        if (cleanDatas == null) return;
        for (CIPSStrategy.SingleFileCleanData scd : cleanDatas) {
            // Keys join host and frontKey with "::", matching the keys written by
            // recordDownloadData.
            String key = scd.host + KEY_SEPARATOR + scd.frontKey;
            // An existing entry keeps the framework it was first recorded with; only its delete
            // time changes.
            record.recordDelete(key, framework, now);
        }
        record.save(storage);
    }

    synchronized void recordDownloadData(Object framework, CIPSStrategy.DownloadData downloadData) {
        if (!CIPSStrategy.enabled) return;
        if (!checkAndRotateDaily()) return;
        CIPStorageCenter storage = getStorage();
        long now = System.currentTimeMillis();
        Record record = Record.load(storage);
        if (record == null) return;
        List<CIPSStrategy.SingleFileDownloadData> downloadDatas = downloadData.files;
        if (downloadDatas == null) return;
        for (CIPSStrategy.SingleFileDownloadData sfdd : downloadDatas) {
            String key = sfdd.host + KEY_SEPARATOR + sfdd.frontKey;
            // An existing entry keeps its first framework; only its download time changes.
            record.recordDownload(key, framework, now);
        }
        record.save(storage);
    }

    private static class Counter extends HashMap<Object, Integer> {
        void increment(Object key) {
            if (get(key) == null) {
                put(key, 1);
            } else {
                put(key, get(key) + 1);
            }
        }
    }

    /**
     * A time of 0 means that event has not been recorded for this key.
     */
    static class Entry {

        Object framework;
        long downloadTime;
        long deleteTime;

        Entry(Object framework, long downloadTime, long deleteTime) {
            this.framework = framework;
            this.downloadTime = downloadTime;
            this.deleteTime = deleteTime;
        }
    }

    private static class Record extends HashMap<Object, Entry> {

        void recordDelete(String key, Object framework, long deleteTime) {
            RepetitiveDownloadRecorder.Entry e = get(key);
            if (e == null) {
                put(key, new RepetitiveDownloadRecorder.Entry(framework, 0L, deleteTime));
            } else {
                e.deleteTime = deleteTime;
            }
        }

        void recordDownload(String key, Object framework, long downloadTime) {
            RepetitiveDownloadRecorder.Entry e = get(key);
            if (e == null) {
                put(key, new RepetitiveDownloadRecorder.Entry(framework, downloadTime, 0L));
            } else {
                e.downloadTime = downloadTime;
            }
        }

        static Record load(CIPStorageCenter storage) {
            if (storage == null) return null;
            // An absent record yields a new empty Record, so load returns null only when storage
            // is null.
            return storage.getObject(RECORD_KEY, new RecordSerializer(), new Record());
        }

        void putEntry(String key, Object framework, long downloadTime, long deleteTime) {
            this.put(key, new RepetitiveDownloadRecorder.Entry(framework, downloadTime, deleteTime));
        }

        void save(CIPStorageCenter storage) {
            if (storage == null) return;
            storage.setObject(RECORD_KEY, this, new RecordSerializer());
        }
    }

    private static class RecordSerializer implements ICIPSerializer<Record> {
        public Record deserializeFromString(String s) {
            Record record = new Record();
            try {
                JSONObject rootJSON = new JSONObject(s);
                Iterator iterator = rootJSON.keys();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    JSONObject entryJSON = rootJSON.optJSONObject(key);
                    // Values that are not JSON objects are skipped.
                    if (entryJSON == null) continue;
                    // A missing framework becomes "-1". Loaded frameworks are always strings, and
                    // reportDailyStats groups by String.valueOf, so fresh and reloaded entries
                    // count under the same name.
                    String framework = "-1";
                    if (entryJSON.opt("framework") != null) {
                        framework = String.valueOf(entryJSON.opt("framework"));
                    }
                    record.putEntry(key, framework, entryJSON.optLong("download", 0L), entryJSON.optLong("delete", 0L));
                }
            } catch (Exception ignored) {
            }
            return record;
        }

        public String serializeAsString(Record record) {
            JSONObject rootJSON = new JSONObject();
            for (Map.Entry<Object, Entry> e : record.entrySet()) {
                JSONObject entryJSON = new JSONObject();
                Entry entry = e.getValue();
                try {
                    entryJSON.put("framework", entry.framework);
                    entryJSON.put("download", entry.downloadTime);
                    entryJSON.put("delete", entry.deleteTime);
                    rootJSON.put(String.valueOf(e.getKey()), entryJSON);
                } catch (Exception ignored) { }
            }
            return rootJSON.toString();
        }
    }

}
