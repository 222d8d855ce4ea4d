/*
 * Turns JSON event descriptions into kitefly Log records and sends them through Babel, applying
 * sampling and adding context tags. reportBatch walks a JSON array and passes each object to
 * buildLogFromJson. That method reads category, type, value and tags, may drop a duration event by
 * its sampling rate, enriches the tags from the MsiContext, converts them with jsonToMap and hands
 * the pieces to buildLog. getSampleRate asks the container's IApiReporter for a rate out of 10000,
 * falling back to 10. The JSON helpers recursively turn nested JSONObject and JSONArray values
 * into maps and lists.
 */
package com.meituan.msi.util;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.msi.api.ApiRequest;
import com.meituan.msi.bean.MsiContext;
import com.meituan.msi.context.IApiReporter;
import com.meituan.msi.log.ApiLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportUtil {

    private static final String SAMPLE_RATE_KEY = "$sr";
    private static final String BUNDLE_NAME_KEY = "bundle_name";
    private static final Random random = new Random();

    /**
     * Adds the bundle name only when the key is absent, so a value set by the sender wins. It
     * writes into the caller's tags object.
     */
    private static void attachBundleName(JSONObject jsonObject, MsiContext msiContext) {
        if (jsonObject == null) {
            return;
        }
        if (msiContext == null || msiContext.getMetaInfo() == null) {
            return;
        }
        if (jsonObject.has(BUNDLE_NAME_KEY)) {
            return;
        }
        try {
            jsonObject.put(BUNDLE_NAME_KEY, msiContext.getMetaInfo().bundleName);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Maps the JSON type to the log tag and the category to the report channel; buildLogFromJson
     * passes null as the name.
     */
    public static Log buildLog(String type, String name, long value, String category, Map<String, Object> tags) {
        Log.Builder builder = new Log.Builder(name);
        builder.tag(type);
        builder.value(value);
        builder.optional(tags);
        builder.reportChannel(category);
        return builder.build();

    }

    public static Log buildLogFromJson(JSONObject jsonObject, MsiContext msiContext) throws JSONException {
        if (jsonObject == null) {
            return null;
        }

        // optString and optLong return an empty string or 0 for missing keys instead of throwing,
        // so an incomplete item still yields a log.
        String reportChannel = jsonObject.optString("category");
        int sampleRate = -1;
        String eventKey = jsonObject.optString("type");
        JSONObject tags = jsonObject.optJSONObject("tags");

        // Only duration events on the prism-report-knb channel are sampled. Without tags no
        // sampling happens and sampleRate stays -1, so no $sr tag is added.
        if ("msi.api.duration".equals(eventKey) && "prism-report-knb".equals(reportChannel)) {
            if (tags != null) {
                String apiName = tags.optString("name");
                String scope = tags.optString("scope");
                sampleRate = getSampleRate(msiContext, scope, apiName);
                int generateNum = random.nextInt(10000);

                // generateNum 是 10000 以内的随机数字；按照概率来进行采样
                if (generateNum >= sampleRate) {
                    // An event is kept with probability sampleRate/10000. A rate of 10 keeps
                    // generateNum 0..9, about 1 event in 1000; a rate of 0 drops every event; a
                    // rate of 10000 keeps all of them.
                    return null;
                }
                attachBundleName(tags, msiContext);
            }
        } else if ("msi.api.exception".equals(eventKey) && "prism-report-knb".equals(reportChannel)) {
            attachBundleName(tags, msiContext);
        }
        long value = jsonObject.optLong("value");
        if (tags != null && msiContext != null && msiContext.getMetaInfo() != null) {
            // env and path overwrite any values already present in tags, and they modify the
            // passed-in JSON object itself.
            tags.put("env", msiContext.getMetaInfo().env);
        }
        if (tags != null && msiContext != null && msiContext.getPageContext() != null) {
            tags.put("path",msiContext.getPageContext().getPagePath());
        }
        Map<String, Object> tagMap = jsonToMap(tags);
        if (sampleRate > 0) {
            // Reports the rate as a fraction: 10 becomes 0.001 and 10000 becomes 1.0. A rate of 0
            // never reaches this point, since those events were dropped above.
            float eachSampleRate = sampleRate / 10000.0F;
            ApiLog.log( "FE the sampleRate is " + eachSampleRate);
            tagMap.put(SAMPLE_RATE_KEY, eachSampleRate);
        }
        return buildLog(eventKey, null, value, reportChannel, tagMap);
    }

    public static int getSampleRate(MsiContext msiContext, String scope, String apiName) {

        if (msiContext == null) {
            //默认采样率
            return 10;
        }
        ApiRequest request = msiContext.apiRequest;
        if (request == null) {
            return 10;
        }
        // The reporter's answer and the fallback both use the scale of the sampling check, where
        // 10000 means every event.
        IApiReporter apiReporter = request.getContainerContext().getApiReporter();
        int sampleRate = -1;
        if (apiReporter != null) {
            sampleRate = apiReporter.getReportLevel(scope, apiName);
        }
        // 10000为满的采样率
        if (sampleRate < 0 || sampleRate > 10000) {
            // A missing reporter (-1) or any value outside 0..10000 falls back to 10, which is
            // 0.1%.
            sampleRate = 10;
        }
        return sampleRate;
    }

    public static void reportBatch(JSONArray jsonArray, MsiContext msiContext) throws JSONException {
        if (jsonArray == null) {
            return;
        }
        // Non-object entries and sampled-out events are skipped. All remaining logs go out in one
        // Babel.logList call, or none if empty. A JSONException from any item stops the loop and nothing
        // from the batch is sent.
        List<Log> logList = new ArrayList<>(jsonArray.length());
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject itemJson = jsonArray.optJSONObject(i);
            if (itemJson == null) {
                continue;
            }
            Log log = buildLogFromJson(itemJson, msiContext);
            if (log != null) {
                logList.add(log);
            }
        }
        if (logList.size() > 0) {
            Babel.logList(logList);
        }
    }

    /**
     * Returns an empty mutable list for null. Nested arrays and objects are converted recursively;
     * other values, including JSONObject.NULL, are kept as they are.
     */
    public static List<Object> jsonArrayToList(JSONArray jsonArray) throws JSONException {
        List<Object> list = new ArrayList<>();

        if (jsonArray == null) {
            return list;
        }

        for (int i = 0; i < jsonArray.length(); i++) {
            Object value = jsonArray.get(i);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value);
            }

            list.add(value);
        }

        return list;
    }

    /**
     * Returns an empty HashMap for null so callers can still add entries such as $sr. Key order
     * follows the HashMap, not the JSON.
     */
    public static Map<String, Object> jsonToMap(JSONObject jsonObject) throws JSONException {
        Map<String, Object> map = new HashMap<>();
        if (jsonObject == null) {
            return map;
        }
        Iterator<String> keysItr = jsonObject.keys();
        while (keysItr.hasNext()) {
            String key = keysItr.next();
            Object value = jsonObject.get(key);
            if (value instanceof JSONArray) {
                value = jsonArrayToList((JSONArray) value);
            } else if (value instanceof JSONObject) {
                value = jsonToMap((JSONObject) value);
            }
            map.put(key, value);
        }
        return map;
    }

}
