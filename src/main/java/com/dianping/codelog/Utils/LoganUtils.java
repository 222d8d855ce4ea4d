/*
 * Wraps log lines into JSON records with log, level, timestamp and category fields and hands them
 * to Logan.w with type 3. writeToLogan builds the record from separate arguments, stamps the
 * current time and adds keys. writeLoganJson copies the fields out of an existing JSON object
 * instead.
 */
package com.dianping.codelog.Utils;

import com.dianping.networklog.Logan;

import org.json.JSONObject;

public class LoganUtils {

    public static void writeToLogan(String level, String clazz, String[] key, String log) {
        if (log == null) {
            return;
        }
        JSONObject loganLog = new JSONObject();
        try {
            // The message goes through UploadUtils.formatLog first. The timestamp is a number here
            // but a string in writeLoganJson.
            loganLog.put("log", UploadUtils.formatLog(log));
            loganLog.put("level", level);
            loganLog.put("timestamp", System.currentTimeMillis());
            loganLog.put("category", clazz);
            // Any exception, including JSON errors, is printed, and that record is dropped.
            Logan.w(loganLog.toString(), 3, key);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void writeLoganJson(JSONObject json) {
        if (json == null)
            return;

        JSONObject loganLog = new JSONObject();
        try {
            // The input's time field becomes timestamp, and log keeps its original JSON type. A
            // missing level, time or category makes org.json throw, which is caught below, so
            // nothing is written.
            loganLog.put("log", json.get("log"));
            loganLog.put("level", json.getString("level"));
            loganLog.put("timestamp", json.getString("time"));
            loganLog.put("category", json.getString("category"));

            Logan.w(loganLog.toString(), 3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
