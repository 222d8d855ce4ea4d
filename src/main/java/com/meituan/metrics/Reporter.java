/*
 * Builds JSON reports about app launches and sends them to configured endpoints with an HTTP POST.
 * reportMetrics reads the Env, stored preferences and last-launch info from LaunchDefender, wraps
 * one metric entry in a "met_metrics_mobile" object and posts it on the calling thread.
 * reportToPerf checks its inputs, then hands buildReport plus postReport to Task.runSafely. Most
 * failures are printed or logged rather than thrown, so callers never see an error from reporting.
 */
package com.meituan.metrics;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reporter {

    /**
     * Prints only when LaunchDefender is in debug mode; in release runs every message here is
     * dropped.
     */
    private static void logDebug(String msg) {
        if (LaunchDefender.getInstance().isDebug()) {
            System.out.println("LD Report:\t\t" + msg);
        }
    }

    /**
     * Package-visible entry to the same debug-gated output, used after reportToPerf's upload.
     */
    static void log(String msg) {
        logDebug(msg);
    }

    /**
     * The type argument is written under the "category" key and the category argument under
     * "type". Any throwable is printed and swallowed, so the caller can get a partly filled
     * object, for example one without "log".
     */
    private static JSONObject buildReport(String type, String category, String content) {
        JSONObject msg = new JSONObject();
        try {
            Env env = LaunchDefender.getInstance().getEnv();
            SharedPreferences sharedPreferences = env.stageInstance().getPreferences();
            msg.put("category", type);
            msg.put("type", category);
            msg.put("project", env.project());
            msg.put("token", env.token());
            msg.put("platform", "Android");
            msg.put("uploadTime", Utils.getCurrentTime());

            msg.put("deviceManufacturer", Build.MANUFACTURER);
            msg.put("deviceModel", Build.MODEL);
            // Falls back to an empty string when the preference has never been written.
            msg.put("deviceId", sharedPreferences.getString("uuid", ""));
            msg.put("userId", sharedPreferences.getString("user_id", ""));
            msg.put("appVersion", env.appVersion());
            msg.put("osVersion", Build.VERSION.RELEASE);
            msg.put("guid", LaunchDefender.getInstance().getLaunchId());
            msg.put("appLaunched", 0);
            // Only "watchdog" reports are tagged FANR and get a separator plus the last freeze
            // debug text appended to the log. Every other category gets a userInfo marker instead.
            if ("watchdog".equals(category)) {
                msg.put("foomType", "FANR");
                content += ("\n" + "-------------------------------------" + "\n");
                LaunchDefender.LastInfo lastInfo = LaunchDefender.getInstance().getLastInfo();
                content += lastInfo.freezeDebug;
            } else {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("from", "Launch Defender");
                msg.put("userInfo", jsonObject);
            }
            // Set last so that the watchdog additions above are included in the log.
            msg.put("log", content);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return msg;
    }

    /**
     * Sends msg as a UTF-8 JSON body in a single POST. The outcome is only written to the debug
     * log. Exceptions are printed, and the stream and connection are released in finally.
     */
    private static void postReport(String reportUrl, String msg) {
        HttpURLConnection connection = null;
        DataOutputStream dos = null;
        try {
            URL url = new URL(reportUrl);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("POST");
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.connect();
            dos = new DataOutputStream(connection.getOutputStream());
            dos.write(msg.getBytes("UTF-8"));
            dos.flush();
            // Only 200 counts as success; for example, 201 or 204 is logged as "report failed".
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                logDebug("report success");
            } else {
                logDebug("report failed");
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (dos != null) {
                    dos.close();
                }
                if (connection != null) {
                    connection.disconnect();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns silently, with only a debug line, when the package name, the Env url or type is
     * empty. Otherwise it builds one payload and posts it synchronously on the calling thread.
     */
    public static void reportMetrics(String type, String subType, double value, Map<String, String> tags) {
        Env env = LaunchDefender.getInstance().getEnv();
        String pkgName = env.pkgName();
        if (TextUtils.isEmpty(pkgName)) {
            logDebug("package is empty");
            return;
        }
        String url = LaunchDefender.getInstance().getEnv().url();
        if (TextUtils.isEmpty(url)) {
            logDebug("empty url");
            return;
        }
        if (TextUtils.isEmpty(type)) {
            logDebug("undef type");
            return;
        }
        // Filled first from the last launch's exit reason; a "reason" entry in tags replaces it
        // further down.
        String reason = "";
        JSONObject object = new JSONObject();
        try {
            object.put("category_type", "fe_perf");
            object.put("value", value);
            JSONObject pair = new JSONObject();
            String uuid = "";
            String userId = "";
            String versionName = "";
            String exceptionStr = "";
            // -1 stays in place when reading last-launch info throws before the pids are assigned.
            int lastPid = -1;
            int pid = -1;
            // If anything in here throws, exceptionStr becomes that throwable's message. Values
            // already read are kept, and the rest keep their defaults.
            try {
                LaunchDefender.LastInfo lastLaunch = LaunchDefender.getInstance().getLastInfo();
                uuid = env.stageInstance().getPreferences().getString("uuid", "null");
                userId = env.stageInstance().getPreferences().getString("user_id", "null");
                versionName = env.stageInstance().getPreferences().getString("app_version", "");

                exceptionStr = lastLaunch.exceptionStr;
                reason = lastLaunch.exitReason;

                lastPid = lastLaunch.pid;
                pid = android.os.Process.myPid();

                // Caps the stored exception text; for example, a 5000-character trace is cut to
                // its first 2048 characters.
                if (exceptionStr != null) {
                    if (exceptionStr.length() > 2048) {
                        exceptionStr = exceptionStr.substring(0, 2048);
                    }
                }
            } catch (Throwable throwable) {
                exceptionStr = throwable.getMessage();
            }
            String token = LaunchDefender.getInstance().getEnv().token();
            pair.put("os", "Android");
            // org.json drops a key whose value is null, so null values become empty strings and
            // each env key stays present.
            pair.put("app", pkgName == null ? "" : pkgName);
            pair.put("osVersion", Build.VERSION.RELEASE);
            pair.put("deviceProvider", Build.BRAND);
            pair.put("appVersion", versionName);
            pair.put("babelid", uuid == null ? "" : uuid);
            pair.put("userId", userId == null ? "" : userId);
            pair.put("token", token == null ? "" : token);
            object.put("env", pair);
            JSONArray array = new JSONArray();
            JSONObject metric = new JSONObject();
            // Each call sends exactly one metric, stamped with wall-clock time.
            metric.put("ts", System.currentTimeMillis());
            metric.put("type", type);
            if (!TextUtils.isEmpty(subType)) {
                metric.put("sub_type", subType);
            }
            metric.put("value", value);

            // Extra Env entries and the process name go in first. Caller tags are added afterwards
            // and replace any key they share.
            JSONObject tagObj = new JSONObject();
            try {
                Map<String, String> params = LaunchDefender.getInstance().getEnv().extraReportMap();
                if (params != null) {
                    for (Map.Entry<String, String> entry : params.entrySet()) {
                        tagObj.put(entry.getKey(), entry.getValue());
                    }
                }
                tagObj.put("process", Utils.getProcessName(LaunchDefender.getInstance().getApplication()));
            } catch (Throwable throwable){
                throwable.printStackTrace();
            }
            // tags are only attached when the caller passes a tag map
            if (tags != null) {
                for (Map.Entry<String, String> entry : tags.entrySet()) {
                    tagObj.put(entry.getKey(), entry.getValue());
                }

                // A caller-supplied reason replaces the one taken from the last launch.
                if (tags.get("reason") != null) {
                    reason = tags.get("reason");
                }

                // These fixed keys are written after the caller's tags, so they replace caller
                // entries with the same names.
                tagObj.put("lastPid", lastPid);
                tagObj.put("pid", pid);
                tagObj.put("date", Utils.getCurrentTime());
                tagObj.put("launch_id", LaunchDefender.getInstance().getLaunchId());

                try {
                    tagObj.put("uptimeMillis", SystemClock.uptimeMillis());
                    // Only launch-exception metrics carry the exception text, the reason and a
                    // dump of all stored preferences. exception_str is removed from that dump
                    // because it is already sent on its own.
                    if (type != null && type.equals(Type.launchException)) {
                        if (!TextUtils.isEmpty(exceptionStr)) {
                            tagObj.put("exception_str", exceptionStr);
                        }
                        if (!TextUtils.isEmpty(reason)) {
                            tagObj.put("reason", reason);
                        }
                        Map<String, ?> objectMap = env.stageInstance().getPreferences().getAll();
                        objectMap.remove("exception_str");
                        tagObj.put("stat", objectMap.toString());
                    }
                } catch (Throwable e) {
                    //ignore
                }
                metric.put("tags", tagObj);
            }
            // Index 0 on a new array makes the metric its only element.
            array.put(0, metric);
            object.put("logs", array);
            object.put("category", "met_metrics_mobile");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        logDebug("Report " + object);
        postReport(url, object.toString());
    }

    /**
     * Passing an empty subType means the metric is sent without a sub_type key.
     */
    public static void reportMetric(String type, double value, Map<String, String> tags) {
        reportMetrics(type, "", value, tags);
    }

    /**
     * Rejects the call when type, content, the perf url or the project is empty. The network work
     * happens inside Task.runSafely rather than directly in this method.
     */
    public static void reportToPerf(final String type, final String content) {
        final Env env = LaunchDefender.getInstance().getEnv();
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(content)
                || TextUtils.isEmpty(env.perfUrl()) || TextUtils.isEmpty(env.project())) {
            logDebug("report2Perf illegal params");
            return;
        }
        Task.runSafely(new Runnable() {
            @Override
            public void run() {
                // The fixed string fills the report's "category" field and the caller's type fills
                // "type". A type of "watchdog" adds the last freeze info.
                JSONObject object = buildReport("metrics-crash-android", type, content);
                postReport(env.perfUrl(), object.toString());
                log("report success to perf, type = " + type);
            }
        });
    }

    /**
     * Metric type strings passed to reportMetrics. customPrefix ends with a dot, so a custom name
     * is appended after it.
     */
    public static class Type {
        public static final String start = "mobile.launch.start";
        public static final String exit = "mobile.launch.exit";
        public static final String launchException = "mobile.launch.exception";
        public static final String launchUnfinish = "mobile.launch.unfinish";
        public static final String launchCorruption = "mobile.launch.corruption";
        public static final String launchRecover = "mobile.launch.recover";
        public static final String launchEnable = "mobile.launch.enable";
        public static final String launchPatch = "mobile.launch.patch";
        public static final String launchFixup = "mobile.launch.fixup";
        public static final String clickLaunch = "mobile.launch.click.launch";
        public static final String clickUpgrade = "mobile.launch.click.upgrade";
        public static final String clickCallCustomService = "mobile.launch.click.call_custom_service";
        public static final String clickExit = "mobile.launch.click.exit";
        public static final String page = "mobile.launch.page";
        public static final String customPrefix = "mobile.launch.custom.";
    }
}
