// Stand-in for the log-upload SDK's storage helpers: upload time window and config map in shared preferences.
package com.meituan.uploadfile.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public final class MUtil {
    private static final String PREFS = "upload_file_util";
    private static final String KEY_START = "upload_start_time";
    private static final String KEY_END = "upload_end_time";
    private static final Gson GSON = new Gson();

    private MUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void cacheStartEndTime(Context context, long startTime, long endTime) {
        prefs(context).edit().putLong(KEY_START, startTime).putLong(KEY_END, endTime).apply();
    }

    public static long getStartTime(Context context) {
        return prefs(context).getLong(KEY_START, 0L);
    }

    public static long getEndTime(Context context) {
        return prefs(context).getLong(KEY_END, 0L);
    }

    /**
     * Both bounds inclusive.
     */
    public static boolean isInTimeRange(long time, long startTime, long endTime) {
        return time >= startTime && time <= endTime;
    }

    /**
     * A time from a file name, in milliseconds: either milliseconds already or a local date-time
     * of the form yyyyMMddHHmmss, yyyyMMddHHmm or yyyyMMdd. -1 when it can't be read.
     */
    public static long parseDateTime(String time) {
        if (time == null || time.isEmpty()) {
            return -1L;
        }
        String[] patterns = {"yyyyMMddHHmmss", "yyyyMMddHHmm", "yyyyMMdd"};
        for (String pattern : patterns) {
            if (time.length() == pattern.length()) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    format.setLenient(false);
                    return format.parse(time).getTime();
                } catch (ParseException e) {
                    // try the next form
                }
            }
        }
        try {
            return Long.parseLong(time);
        } catch (NumberFormatException e) {
            return -1L;
        }
    }

    /**
     * The map saved under key, values read back as cls; an empty map when nothing is saved.
     */
    public static <T> HashMap<String, T> getHashMapData(Context context, String key, Class<T> cls) {
        HashMap<String, T> result = new HashMap<>();
        String json = prefs(context).getString(key, null);
        if (json == null) {
            return result;
        }
        try {
            JsonObject object = JsonParser.parseString(json).getAsJsonObject();
            for (Map.Entry<String, JsonElement> entry : object.entrySet()) {
                result.put(entry.getKey(), GSON.fromJson(entry.getValue(), cls));
            }
        } catch (RuntimeException e) {
            // a damaged entry reads as empty
        }
        return result;
    }

    public static <T> void putHashMapData(Context context, String key, Map<String, T> map) {
        prefs(context).edit().putString(key, GSON.toJson(map)).apply();
    }
}
