/*
 * Sends Holmes data and exceptions out of the app. The Async methods hand work to AsyncTask's
 * shared pool, while reportDataList, reportSingleData and reportText run on the caller's thread.
 * Data lists are first merged so object records sharing an id become one. Each record is then
 * serialized to JSON and either logged in debug mode or sent as a Babel event. Throwables go to
 * RCReporter, subject to a daily quota kept in HolmesPreferences.
 */
package com.meituan.android.common.holmes;

import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.holmes.bean.Data;
import com.meituan.android.common.holmes.bean.HolmesObject;
import com.meituan.android.common.holmes.cloner.HolmesObjectConverter;
import com.meituan.android.common.holmes.trace.TraceDelegate;
import com.meituan.android.common.holmes.util.GsonUtil;
import com.meituan.android.common.holmes.util.StorageUtil;
import com.meituan.android.common.tcreporter.CrashInfo;
import com.meituan.android.common.tcreporter.RCReporter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Reporter {
    private static final String LOG_TAG = "HolmesLogReport";
    private static final int MAX_LOG_CHUNK_LENGTH = 4000;

    private static final long ONE_DAY_MILLIS = 1000L * 60 * 60 * 24;
    private static final int MAX_REPORTS_PER_DAY = 50;

    public static void reportThrowableAsync(@NonNull final Throwable throwable) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                reportThrowable(throwable);
            }
        });
    }

    /**
     * SQLite corruption and full-disk errors also carry free internal and external storage in MB
     * and the trace database path. The stack trace is printed in debug mode even when the quota
     * refused the report.
     */
    private static void reportThrowable(@NonNull Throwable throwable) {
        if (shouldReport()) {
            if (throwable instanceof SQLiteDatabaseCorruptException
                    || throwable instanceof SQLiteFullException) {
                Map<String, Object> customData = new HashMap<>();
                long internal = StorageUtil.getDataAvailableMb();
                long external = StorageUtil.getExternalAvailableMb();
                customData.put("internalSize", internal);
                customData.put("externalSize", external);
                customData.put("holmesDbPath", TraceDelegate.getInstance().getDbPath());
                RCReporter.a(throwable, CrashInfo.a("YOUR_CRASH_REPORT_APP_ID", "1.3.16.2", customData));
            } else {
                RCReporter.a(throwable, CrashInfo.a("YOUR_CRASH_REPORT_APP_ID", "1.3.16.2"));
            }
        }

        if (Holmes.isDebug()) {
            throwable.printStackTrace();
        }
    }

    /**
     * Limits crash reports to a fixed number per day.
     *
     * @return can report or not
     */
    private static synchronized boolean shouldReport() {
        // Without an application context nothing is reported and the stored counters stay
        // untouched.
        if (Holmes.getAppContext() == null) {
            return false;
        }

        // Synchronized, so concurrent reports do not interleave their read and write of the count
        // here.
        long now = System.currentTimeMillis();
        long startTime = HolmesPreferences.getInstance().getReportStartTime();
        long diff = now - startTime;
        int count = HolmesPreferences.getInstance().getReportCount();

        // A non-positive diff (clock moved back, or the same millisecond as the window start) or
        // one of a day or more opens a new window counting this report as 1. Within a window, at
        // count 49 the report is sent and 50 stored; at 50 it is refused. Two calls in the same
        // millisecond both reset to 1.
        if (diff <= 0 || diff >= ONE_DAY_MILLIS) {
            // reset
            HolmesPreferences.getInstance().setReportStartTime(now);
            count = 1;
            HolmesPreferences.getInstance().setReportCount(count);
            return true;
        } else if (count < MAX_REPORTS_PER_DAY) {
            count += 1;
            HolmesPreferences.getInstance().setReportCount(count);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The list is read later on a pool thread, and merging mutates its Data objects.
     */
    public static void reportDataListAsync(@NonNull final List<Data> dataList) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                reportDataList(dataList);
            }
        });
    }

    public static void reportSingleData(@NonNull Data data) {
        List<Data> dataList = Collections.singletonList(data);
        reportDataList(dataList);
    }

    public static void reportDataList(@NonNull List<Data> dataList) {
        List<Data> mergedList = mergeDataById(dataList);

        for (Data data : mergedList) {
            reportData(data);
        }
    }

    /**
     * Non-object records are keyed by id alone, so a later record of any type replaces whatever
     * was stored under that id. Each object record is converted first. The first per id is kept
     * and later ones fold into it: objects and time maps merge with later keys winning, and errors
     * and infos are appended. Example: two object records for id a holding x and y yield one
     * holding both. Output follows HashMap order, not input order.
     */
    private static List<Data> mergeDataById(@NonNull List<Data> dataList) {
        Map<String, Data> dataMap = new HashMap<>();
        for (Data data : dataList) {
            String id = data.getId();
            String type = data.getType();
            if (!TextUtils.equals(type, Data.TYPE_OBJECT)) {
                dataMap.put(id, data);
                continue;
            }

            HolmesObjectConverter.convertAll(data);

            Data merged = dataMap.get(id);
            if (merged == null) {
                dataMap.put(id, data);
                continue;
            }

            Map<String, HolmesObject> objectMap = data.getObjects();
            Map<String, HolmesObject> originalMap = merged.getObjects();
            originalMap.putAll(objectMap);

            Map<String, Long> timeMap = data.getTime();
            Map<String, Long> originalTimeMap = merged.getTime();
            originalTimeMap.putAll(timeMap);
            merged.getErrors().addAll(data.getErrors());
            merged.getInfos().addAll(data.getInfos());
        }

        return new ArrayList<>(dataMap.values());
    }

    private static void runInBackground(Runnable runnable) {
        // A shared pool, so tasks may run concurrently and in any order.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(runnable);
    }

    private static void reportData(Data data) {
        String json = GsonUtil.createGson().toJson(data);
        if (Holmes.isDebug()) {
            logLongText(json);
        } else {
            Map<String, Object> info = new HashMap<>();
            info.put("appHash", Holmes.getAppHash());
            // Extras are attached only when the config supplies a non-null map.
            Map<String, String> extra = Holmes.getConfig().getExtras();
            if (extra != null) {
                info.put("extra", extra);
            }
            Babel.logEvent("holmes", json, info);
        }
    }

    /**
     * Text over 4000 chars is split into chunks numbered 0 to length/4000. Example: 9000 chars
     * give chunkCount 2 and chunks [0,4000), [4000,8000), [8000,9000); exactly 8000 chars end with
     * an empty chunk 2.
     */
    private static void logLongText(String json) {
        if (json.length() > MAX_LOG_CHUNK_LENGTH) {
            int chunkCount = json.length() / MAX_LOG_CHUNK_LENGTH; // integer division
            for (int i = 0; i <= chunkCount; i++) {
                int max = MAX_LOG_CHUNK_LENGTH * (i + 1);
                if (max >= json.length()) {
                    Log.v(LOG_TAG, "chunk " + i + " of " + chunkCount + ":" + json.substring(MAX_LOG_CHUNK_LENGTH * i));
                } else {
                    Log.v(LOG_TAG, "chunk " + i + " of " + chunkCount + ":" + json.substring(MAX_LOG_CHUNK_LENGTH * i, max));
                }
            }
        } else {
            Log.i(LOG_TAG, json);
        }
    }

    public static void reportTextAsync(final String commandName, final String text) {
        runInBackground(new Runnable() {
            @Override
            public void run() {
                reportText(commandName, text);
            }
        });
    }

    public static void reportText(String commandName, String text) {
        // Wraps the text in a TYPE_TEXT record named after the command and reports it
        // synchronously.
        Data data = new Data(commandName, Data.TYPE_TEXT);
        data.setText(text);
        reportSingleData(data);
    }
}
