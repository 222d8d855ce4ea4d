/*
 * Holds one upload's key, id, task tag, size limit, retry count and status, and turns a record to
 * and from JSON. fromJson does not throw for absent fields: absent strings become null, numbers 0
 * and flags false.
 */
package com.dianping.networklog.upload;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A pushed upload kept until its file is posted (or found missing), so a failed one can be
 * claimed again; stored as JSON.
 */
class UploadRecord {

    enum UploadStatus {
        NONE, UPLOAD_ING, UPLOAD_SUCCESS, UPLOAD_FAIL, NOFile
    }

    String key;
    String requestId;
    String tag;
    boolean sizeLimited;
    long maxSize;
    int retryCount;
    UploadStatus status = UploadStatus.NONE;

    /**
     * A record read from JSON without a key has a null key and fails here.
     */
    boolean isValid() {
        return !TextUtils.isEmpty(key);
    }

    static UploadRecord fromJson(JSONObject json) {
        UploadRecord record = new UploadRecord();
        record.key = json.optString("key", null);
        record.requestId = json.optString("requestId", null);
        record.tag = json.optString("tag", null);
        record.sizeLimited = json.optBoolean("sizeLimited");
        record.maxSize = json.optLong("maxSize");
        record.retryCount = json.optInt("retryCount");
        try {
            // A status name that no enum constant matches throws IllegalArgumentException, so the
            // status falls back to NONE.
            record.status = UploadStatus.valueOf(json.optString("status", UploadStatus.NONE.name()));
        } catch (IllegalArgumentException e) {
            record.status = UploadStatus.NONE;
        }
        return record;
    }

    static JSONObject toJson(UploadRecord record) {
        try {
            // org.json drops a key that is put with a null value, so a null key, id or tag is left
            // out and reads back as null.
            return new JSONObject().put("key", record.key).put("requestId", record.requestId)
                    .put("tag", record.tag).put("sizeLimited", record.sizeLimited).put("maxSize", record.maxSize)
                    .put("retryCount", record.retryCount).put("status", record.status.name());
        } catch (JSONException e) {
            // Callers get null, not a partial object, when building the JSON fails.
            return null;
        }
    }
}
