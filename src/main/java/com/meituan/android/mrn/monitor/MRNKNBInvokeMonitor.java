/*
 * Reports calls to a fixed set of storage and event bridges as sampled log events tagged with the
 * current bundle. reportBridgeCall filters on the caller thread by a config switch and the two
 * name lists, then hands the rest to the single monitor thread. There the params JSON is parsed
 * for a key, and a key not in recent memory is always reported while a repeat is reported about
 * once per configured sample. recentKeys and the cached bundle name and version are read and
 * written only inside those queued tasks, which run one at a time.
 */
package com.meituan.android.mrn.monitor;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.config.horn.MRNBridgeHornConfig;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

public class MRNKNBInvokeMonitor {

    private static final int SAMPLE_BASE = 100000;
    private static final String PUBLISH_BRIDGE = "publish";
    private static final String KEY_PARAM = "key";
    private static final String LEVEL_PARAM = "level";
    private static final String ACTION_PARAM = "action";
    /**
     * Exact names matched by isStorageBridge; calls to these are identified by the "key" field of
     * their params.
     */
    private static final String[] STORAGE_BRIDGES = {
            "setStorage",
            "getStorage",
            "clearStorage",
            "mrn.setStorage",
            "mrn.getStorage",
            "mrn.clearStorage"
    };
    /**
     * Exact names matched by isEventBridge; calls to these are identified by the "action" field of
     * their params.
     */
    private static final String[] EVENT_BRIDGES = {
            "publish",
            "subscribe",
            "unsubscribe"
    };
    /**
     * One generator shared by every instance for the draw that decides whether a repeated key is
     * reported.
     */
    private static final Random RANDOM = new Random();

    private ReactApplicationContext context;
    /**
     * Capacity of recentKeys, read once here, so a later config change does not resize an existing
     * monitor.
     */
    private int maxRecentKeys;
    private String bundleName;
    private String bundleVersion;
    /**
     * Bounded first-in first-out list of "bridgeName_key" strings, oldest at index 0.
     */
    private List<String> recentKeys = new ArrayList<>();

    public MRNKNBInvokeMonitor(ReactApplicationContext context) {
        this.context = context;
        this.maxRecentKeys = MRNBridgeHornConfig.INSTANCE.getEventStoreSize();
    }

    /**
     * Looks up the bundle only while name or version is still empty, so after both are found later
     * reports reuse the cached pair.
     */
    private void loadBundleInfo() {
        if (TextUtils.isEmpty(bundleName) || TextUtils.isEmpty(bundleVersion)) {
            if (context != null && context.getCatalystInstance() != null) {
                MRNInstance mrnInstance = MRNBridgeInvokeMonitor.findMRNInstance(context.getCatalystInstance());
                if (mrnInstance == null) {
                    return;
                }
                MRNBundle loadedBundle = mrnInstance.bundle;
                if (loadedBundle != null) {
                    bundleName = loadedBundle.name;
                    bundleVersion = loadedBundle.version;
                } else {
                    // Without a loaded bundle only the name is known; bundleVersion stays empty,
                    // so the lookup repeats on the next report.
                    bundleName = mrnInstance.bundleName;
                }
            }
        }
    }

    /**
     * Uses substring matching, so "mrn.setStorage" maps to 0 just like "setStorage"; any other
     * name gives -1.
     */
    private int getOperationType(String bridgeName) {
        if (bridgeName.contains("setStorage")) {
            return 0;
        }
        if (bridgeName.contains("getStorage")) {
            return 1;
        }
        if (bridgeName.contains("clearStorage")) {
            return 2;
        }
        return -1;
    }

    private boolean isEventBridge(String bridgeName) {
        for (String bridge : EVENT_BRIDGES) {
            if (TextUtils.equals(bridge, bridgeName)) {
                return true;
            }
        }
        return false;
    }

    private boolean isStorageBridge(String bridgeName) {
        for (String bridge : STORAGE_BRIDGES) {
            if (TextUtils.equals(bridge, bridgeName)) {
                return true;
            }
        }
        return false;
    }

    public void reportBridgeCall(final String bridgeName, final String params) {
        final boolean isStorage = isStorageBridge(bridgeName);
        // Empty bridge names or params, or a disabled switch, drop the call before any work is
        // queued.
        if (!MRNBridgeHornConfig.INSTANCE.isEventSwitchOn() || TextUtils.isEmpty(bridgeName) || TextUtils.isEmpty(params)) {
            return;
        }
        if (!isStorage && !isEventBridge(bridgeName)) {
            return;
        }
        MRNMonitorThreadService.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // For example getStorage with params {"key":"token"} gives key "token" and
                    // storeKey "getStorage_token".
                    String keyName = isStorage ? KEY_PARAM : ACTION_PARAM;
                    JSONObject jsonObject = new JSONObject(params);
                    String key = jsonObject.optString(keyName, "");
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    String storeKey = String.format("%s_%s", bridgeName, key);
                    boolean isNewKey = !recentKeys.contains(storeKey);
                    int sampleRate;
                    boolean isSampled;
                    // New keys are always reported; recently seen keys only at the configured sample rate
                    if (isNewKey) {
                        sampleRate = SAMPLE_BASE;
                        isSampled = true;
                    } else {
                        sampleRate = MRNBridgeHornConfig.INSTANCE.getEventSample();
                        // nextInt(n) returns 0..n-1 and only n-1 passes, so each repeat has a
                        // 1-in-n chance; with a sample of 100 about 1% of repeats are reported.
                        isSampled = RANDOM.nextInt(sampleRate) == sampleRate - 1;
                    }
                    if (!isNewKey && !isSampled) {
                        return;
                    }
                    // Bundle info is fetched only for calls that will be reported; with no bundle
                    // name the report is dropped and the key is not remembered.
                    loadBundleInfo();
                    if (TextUtils.isEmpty(bundleName)) {
                        return;
                    }
                    String eventName = "";
                    // Only publish reads an event type from "type"; other bridges report
                    // action_type "unknown".
                    if (TextUtils.equals(bridgeName, PUBLISH_BRIDGE)) {
                        eventName = jsonObject.optString("type");
                    }
                    String actionType = isStorage ? "storage" : "event";
                    Map<String, Object> optional = MRNDashboard.createCommonTags();
                    optional.put("bridge_name", bridgeName);
                    optional.put("key", key);
                    optional.put("action_type", TextUtils.isEmpty(eventName) ? "unknown" : eventName);
                    optional.put("type", actionType);
                    optional.put("bundle_name", bundleName);
                    optional.put("bundle_version", TextUtils.isEmpty(bundleVersion) ? "unknown" : bundleVersion);
                    // A new key reports 1.0; a repeat reports one over the configured sample,
                    // its chance to pass.
                    optional.put("$sr", isNewKey ? 1.0 : 1.0 / sampleRate);
                    if (isStorage) {
                        // Storage reports add the level from params, -1 when absent, and the
                        // operation code.
                        optional.put("level", jsonObject.optInt(LEVEL_PARAM, -1));
                        optional.put("operation", getOperationType(bridgeName));
                    }
                    Log log = new Log.Builder("")
                            .tag("MRNBridgeKeyReport")
                            .optional(optional)
                            .reportChannel("prism-report-mrn")
                            .value(0L)
                            .lv4LocalStatus(true)
                            .build();
                    Babel.log(log);
                    // The key is remembered only after the log is sent, so a call that throws
                    // earlier is treated as new again next time; when full, the oldest key is
                    // evicted, e.g. capacity 3 holding A, B, C drops A to add D.
                    if (isNewKey) {
                        if (recentKeys.size() >= maxRecentKeys) {
                            recentKeys.remove(0);
                        }
                        recentKeys.add(storeKey);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
