/*
 * Keeps upload records keyed by record key in a concurrent map, mirrored to SharedPreferences as
 * one JSON array string. init loads the saved array once; until then claimPendingRecords returns
 * an empty list and updateRecord changes memory only. Claiming hands out NONE or UPLOAD_FAIL
 * records as UPLOAD_ING with a retry bump, and updateRecord drops finished or over-retried records
 * before persisting.
 */
package com.dianping.networklog.upload;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.util.LoganPreferences;

import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
class UploadRecordStore {
    private SharedPreferences preferences;
    private final ConcurrentHashMap<String, UploadRecord> records;
    /**
     * Set once init has read the preferences; gates claiming and persisting.
     */
    private volatile boolean loaded;
    /**
     * Lets one claimPendingRecords call scan at a time; a concurrent caller gets an empty list
     * instead of waiting.
     */
    private AtomicBoolean uploading;

    /**
     * The shared instance is built on first getInstance call, with JVM class initialisation making
     * that thread-safe.
     */
    private static class InstanceHolder {
        static final UploadRecordStore INSTANCE = new UploadRecordStore();
    }

    @VisibleForTesting
    UploadRecordStore() {
        records = new ConcurrentHashMap<>();
        uploading = new AtomicBoolean(false);
    }

    public static UploadRecordStore getInstance() {
        return InstanceHolder.INSTANCE;
    }
    /**
     * Keeps only records passing isValid; a later entry with a duplicate key replaces the earlier
     * one. A parse error stops loading but keeps entries already read.
     */
    private void loadFromPrefs() {
        if (preferences == null) {
            return;
        }
        final String records = preferences.getString("SHAREPREFERENCES_FILE_KEY_1", null);
        if (!TextUtils.isEmpty(records)) {
            try {
                JSONArray array = new JSONArray(records);
                for (int i = 0; i < array.length(); i++) {
                    UploadRecord r = UploadRecord.fromJson(array.getJSONObject(i));
                    if (r.isValid()) {
                        this.records.put(r.key, r);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes every record with non-null JSON, or removes the key when the map is empty; apply
     * commits asynchronously.
     */
    private void saveToPrefs() {
        SharedPreferences.Editor e;
        if (!records.isEmpty()) {
            final Enumeration<UploadRecord> enumeration = records.elements();
            JSONArray jsonArray = new JSONArray();
            while (enumeration.hasMoreElements()) {
                final JSONObject obj = UploadRecord.toJson(enumeration.nextElement());
                if (obj != null) {
                    jsonArray.put(obj);
                }
            }
            if (preferences == null) {
                return;
            }
            e = preferences.edit().putString("SHAREPREFERENCES_FILE_KEY_1", jsonArray.toString());
        } else {
            if (preferences == null) {
                return;
            }
            e = preferences.edit().remove("SHAREPREFERENCES_FILE_KEY_1");
        }

        e.apply();
    }

    List<UploadRecord> claimPendingRecords() {
        final List<UploadRecord> list = new LinkedList<>();
        if (!loaded) {
            return list;
        }
        final boolean started = uploading.compareAndSet(false, true);
        if (started) {
            final Enumeration<UploadRecord> enumeration = records.elements();
            while (enumeration.hasMoreElements()) {
                final UploadRecord record = enumeration.nextElement();
                final UploadRecord.UploadStatus current = record.status;
                // Records in UPLOAD_ING or any other state are skipped, so a running upload is not
                // handed out twice.
                if (current == UploadRecord.UploadStatus.NONE
                        || current == UploadRecord.UploadStatus.UPLOAD_FAIL) {
                    record.status = UploadRecord.UploadStatus.UPLOAD_ING;
                    record.retryCount += 1;
                    list.add(record);
                }
            }
            // Saving after a claim keeps the stored status and retryCount in line with memory.
            if (!list.isEmpty()) {
                saveToPrefs();
            }
            uploading.set(false);
        }
        return list;
    }

    /**
     * Synchronised so concurrent first calls load once; later calls, even with another context, do
     * nothing.
     */
    synchronized void init(Context context) {
        if (!loaded) {
            preferences = LoganPreferences.getSharedPreferences(context, "SHAREPREFERENCES_FILE_NAME_1");
            loadFromPrefs();
            loaded = true;
        }
    }

    /**
     * NOFile and UPLOAD_SUCCESS remove the record. Otherwise a known record takes only the new
     * status and is dropped when it fails with retryCount of 4 or more, e.g. after four claims
     * from 0; an unknown key is stored as given.
     */
    void updateRecord(UploadRecord r) {
        final UploadRecord.UploadStatus status = r.status;
        if (status == UploadRecord.UploadStatus.NOFile || status == UploadRecord.UploadStatus.UPLOAD_SUCCESS) {
            records.remove(r.key);
        } else {
            final UploadRecord old = records.get(r.key);
            if (old != null) {
                old.status = r.status;
                if (old.status == UploadRecord.UploadStatus.UPLOAD_FAIL && old.retryCount >= 4) {
                    records.remove(old.key);
                }
            } else {
                records.put(r.key, r);
            }
        }

        // Before init, changes stay in memory and are not written.
        if (!loaded) {
            return;
        }
        saveToPrefs();
    }
}
