/*
 * Writes transaction records through Logan.w under one of three tags. The constructor logs a begin
 * record immediately, logEvent adds JSON event records, and logEnd logs the end. All three carry
 * the same id, created once per instance from four UUID hex characters followed by seven time
 * digits, so the records of one transaction can be joined.
 */
package com.dianping.networklog;

import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.dianping.networklog.util.LoganTimeUtils;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事务性日志：开始、事件、结束三类记录共用同一个事务标识
 */
public class LoganTransaction {
    private static final String TAG_BEGIN = "[TRANSACTIONBEGIN]";
    private static final String TAG_EVENT = "[TRANSACTIONEVENT]";
    private static final String TAG_END = "[TRANSACTIONEND]";

    private static final String KEY_EVENT = "e";
    private static final String KEY_EXTRA = "f";
    private static final String KEY_CODE = "d";

    private String transactionId = null;
    @VisibleForTesting
    public String transactionName = null;
    /**
     * Seeded with the current time and used only when the UUID or time string is too short.
     */
    private Random random = new Random(LoganTimeUtils.now());

    public LoganTransaction(String transactionName) {
        this.transactionId = generateId();
        this.transactionName = transactionName;
        logBegin();
    }

    private void logBegin() {
        String[] tags = new String[] {
                TAG_BEGIN
        };
        // The begin record is the id followed directly by the name, with no separator.
        StringBuilder builder = new StringBuilder()
                .append(transactionId)
                .append(transactionName);
        if (!TextUtils.isEmpty(builder.toString())) {
            Logan.w(builder.toString(), 24, 1, tags);
        }
    }

    private String generateId() {
        String uuidStr = UUID.randomUUID().toString().replace("-", "");
        String firstPartId;
        // A UUID string without dashes has 32 hex characters, so normally its first four are
        // taken; random digits cover the other branch.
        if (!TextUtils.isEmpty(uuidStr) && uuidStr.length() >= 4) {
            firstPartId = uuidStr.substring(0,4);
        } else {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 4; ++i) {
                sb.append(random.nextInt(10));
            }
            firstPartId = sb.toString();
        }

        String millis = LoganTimeUtils.now() + "";
        StringBuilder millisBuilder = new StringBuilder();
        String secondPartId;
        if (millis.length() >= 7) {
            // Keeps the leading seven digits of the millisecond time, so 1234567890123 becomes
            // 1234567.
            millis = millisBuilder.append(millis).substring(0, 7);
            secondPartId = millis;
        } else {
            for (int i = 0; i < 7; ++i) {
                millisBuilder.append(random.nextInt(10));
            }
            secondPartId = millisBuilder.toString();
        }

        // The result is 11 characters, for example "a1b2" followed by "1234567".
        return new StringBuilder(firstPartId).append(secondPartId).toString();
    }

    public void logEvent(String eventName, int eventCode, Map<String, String> extraInfo) {
        // An event is dropped when its name or the id is empty.
        if (TextUtils.isEmpty(eventName) || TextUtils.isEmpty(transactionId)) {
            return;
        }
        String[] tags = new String[] {
                TAG_EVENT
        };

        String id = transactionId;

        JSONObject extra = null;

        // Entries with an empty key or value are skipped; if none remain, "f" is still written as
        // an empty object.
        if (extraInfo != null && !extraInfo.isEmpty()) {
            extra = new JSONObject();
            for (Map.Entry<String, String> entry : extraInfo.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                    continue;
                }
                try {
                    extra.put(key, value);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        JSONObject event = new JSONObject();
        try {
            event.put(KEY_EVENT, eventName);
            event.put(KEY_CODE, eventCode);
            if (extra != null) {
                event.put(KEY_EXTRA, extra);
            }
            JSONObject finalJSONObject = new JSONObject();
            // The record is a single object keyed by the transaction id, such as
            // {"<id>":{"e":"pay","d":0,"f":{...}}}.
            finalJSONObject.put(id, event);
            Logan.w(finalJSONObject.toString(), 24, 1, tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void logEnd() {
        String[] tags = new String[] {
                TAG_END
        };
        if (!TextUtils.isEmpty(transactionId)) {
            Logan.w(transactionId, 24, 1, tags);
        }
    }

}
