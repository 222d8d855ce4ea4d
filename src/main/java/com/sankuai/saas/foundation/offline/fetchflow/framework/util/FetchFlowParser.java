/*
 * Turns a React Native rule map into a FetchFlowWork. parseRule is the public entry point, and it
 * hands requestConfig, triggers and cachePolicy to private parsers only when those keys are
 * present. A validation failure throws IllegalArgumentException, which aborts the whole rule;
 * FetchFlowModule's Rx chain turns it into a promise rejection. A null trigger entry is the one
 * case that is reported and skipped instead. Defaults fill the gaps: method "POST", trigger name
 * "" and interval 0.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.CacheConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.FetchFlowWork;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.RequestConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.TriggerType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FetchFlowParser {

    private static final String TAG = "FetchFlowParser";

    /**
     * Returns null only when the map itself is missing. A present cachePolicy must carry a
     * non-empty key, or parsing of the whole rule fails. notifyUpdate and conflictResolution are
     * passed through without checks.
     */
    @Nullable
    private static CacheConfig parseCacheConfig(SafeReadableMap safeReadableMap) {
        if (safeReadableMap == null) {
            return null;
        }

        String key = safeReadableMap.getString("key");

        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("Cache key cannot be null or empty");
        }

        String notifyUpdate = safeReadableMap.getString("notifyUpdate");
        String conflictResolution = safeReadableMap.getString("conflictResolution");

        return new CacheConfig(key, notifyUpdate, conflictResolution);
    }

    /**
     * Throws for a missing map because parseRule calls this only when "requestConfig" exists, so a
     * null here means the key held no usable map. The url is copied without validation.
     */
    @NonNull
    private static RequestConfig parseRequestConfig(SafeReadableMap safeReadableMap) {
        if (safeReadableMap == null) {
            throw new IllegalArgumentException("requestConfig cannot be null");
        }

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setUrl(safeReadableMap.getString("url"));

        // Parse method with default value "POST"
        if (safeReadableMap.hasKey("method")) {
            requestConfig.setMethod(safeReadableMap.getString("method"));
        } else {
            requestConfig.setMethod("POST"); // Default method
        }

        // Parse optional headers
        if (safeReadableMap.hasKey("headers")) {
            SafeReadableMap headersMap = safeReadableMap.getSafeMap("headers");
            // When getSafeMap yields null, headers stay unset rather than becoming an empty map.
            if (headersMap != null) {
                Map<String, String> headers = new HashMap<>();
                ReadableMapKeySetIterator iterator = headersMap.keySetIterator();
                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    // Each header value is read as a string, one key at a time.
                    headers.put(key, headersMap.getString(key));
                }
                requestConfig.setHeaders(headers);
            }
        }

        // Parse optional params
        if (safeReadableMap.hasKey("params")) {
            SafeReadableMap paramsMap = safeReadableMap.getSafeMap("params");
            if (paramsMap != null) {
                // Params are converted in one step with toHashMap, so nested values are kept as
                // they are instead of being turned into strings like the headers.
                requestConfig.setParams(paramsMap.toHashMap());
            }
        }

        return requestConfig;
    }

    /**
     * id, notifyEventName and toast are copied without checks, so a rule with no id still parses;
     * sections missing from the map leave their fields unset.
     */
    @NonNull
    public static FetchFlowWork parseRule(SafeReadableMap safeMap) {
        if (safeMap == null) {
            throw new IllegalArgumentException("Rule map cannot be null");
        }

        FetchFlowWork work = new FetchFlowWork();

        work.setId(safeMap.getString("id"));
        work.setNotifyEventName(safeMap.getString("notifyEventName"));
        work.setToast(safeMap.getString("toast"));
        if (safeMap.hasKey("requestConfig")) {
            work.setRequestConfig(parseRequestConfig(safeMap.getSafeMap("requestConfig")));
        }
        if (safeMap.hasKey("triggers")) {
            work.setTrigger(parseTriggerConfigs(safeMap.getArray("triggers")));
        }
        if (safeMap.hasKey("cachePolicy")) {
            work.setCachePolicy(parseCacheConfig(safeMap.getSafeMap("cachePolicy")));
        }

        return work;
    }

    /**
     * Triggers are checked in order, and the first invalid one throws. The throw discards triggers
     * already parsed, so the rule fails as a whole.
     */
    @NonNull
    private static List<TriggerConfig> parseTriggerConfigs(ReadableArray triggersArray) {
        if (triggersArray == null) {
            return Collections.emptyList();
        }

        List<TriggerConfig> triggerList = new ArrayList<>();

        for (int i = 0; i < triggersArray.size(); i++) {
            ReadableMap readableMap = triggersArray.getMap(i);

            // A null slot is reported at normal level and skipped instead of failing the rule.
            if (readableMap == null) {
                FetchFlowLogger.reportNormal(TAG, "Null trigger at index " + i + ", skipping");
                continue;
            }

            // Parse required trigger type
            String triggerTypeStr = readableMap.getString("type");
            // Blank input such as " " is rejected as well as null.
            if (triggerTypeStr == null || triggerTypeStr.trim().isEmpty()) {
                throw new IllegalArgumentException("Trigger type cannot be null or empty at index " + i);
            }

            // An unrecognized string comes back as null here.
            TriggerType triggerType = TriggerType.fromValue(triggerTypeStr);
            if (triggerType == null) {
                throw new IllegalArgumentException("Invalid trigger type '" + triggerTypeStr + "' at index " + i + ". Must be one of: appForeground, timed, event, push, polling, submit");
            }

            // Parse optional name
            String name = "";
            if (readableMap.hasKey("name")) {
                name = readableMap.getString("name");
            }

            // Parse optional interval with default 0
            long interval = 0;
            if (readableMap.hasKey("interval")) {
                // JS numbers arrive as doubles and the cast truncates toward zero: 1500.9 becomes
                // 1500, and 0.5 becomes 0, which a timed trigger then rejects.
                interval = (long) readableMap.getDouble("interval");
            }

            // Validate timed trigger requirements
            if (triggerType == TriggerType.TIMED && interval <= 0) {
                throw new IllegalArgumentException("Interval must be greater than 0 for timed trigger at index " + i);
            }

            // Validate event/push trigger requirements
            if ((triggerType == TriggerType.EVENT || triggerType == TriggerType.PUSH) &&
                (name == null || name.trim().isEmpty())) {
                throw new IllegalArgumentException("Name cannot be null or empty for " + triggerType.getValue() + " trigger at index " + i);
            }

            triggerList.add(new TriggerConfig(triggerType, interval, name));
        }

        return triggerList;
    }
}
