/*
 * Keeps one MRNInitPropsParser per bundle name and version and runs prop loading for them on a
 * small background pool, plus static helpers that report timing and success metrics.
 * loadPropsAsync queues loadProps on the executor; loadProps fetches or creates the parser for the
 * bundle and hands the work to that parser's loadProps, which answers through the
 * IDynamicPropsCallback. Parsers live in a concurrent map shared by all callers and stay cached
 * until removeParser drops them, so config files already read are not read again for the same
 * bundle version. Each of the three report methods tags the dashboard, sends one key-value metric
 * and writes the same fields to the log channel.
 */
package com.meituan.android.mrn.initprops;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.google.gson.Gson;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.msi.MRNMsiApiStepInfo;
import com.sankuai.android.jarvis.Jarvis;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

public class MRNInitPropsManager {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * partly built manager.
     */
    private static volatile MRNInitPropsManager instance;
    //支持多个bundle同时解析，需要通过bundleName_version区分parser
    private Map<String, MRNInitPropsParser> parsers = new ConcurrentHashMap<>();
    /**
     * Fixed pool of three threads; loads for more than three bundles at once wait in the pool's
     * queue, and loads for the same bundle also run one at a time because the parser's loadProps
     * is synchronized.
     */
    private ExecutorService executor = Jarvis.newFixedThreadPool("mrn-init-props", 3);

    private MRNInitPropsManager() {

    }

    public static MRNInitPropsManager getInstance() {
        if (instance == null) {
            synchronized (MRNInitPropsManager.class) {
                if (instance == null) {
                    instance = new MRNInitPropsManager();
                }
            }
        }
        return instance;
    }

    /**
     * A null bundle or one with an empty name yields no parser, which is reported to the callback
     * as a container error with null props and null step info.
     */
    private void loadProps(MRNBundle bundle, String component, Uri uri, final IDynamicPropsCallback callback) {
        MRNInitPropsParser parser = getOrCreateParser(bundle, AppContextGetter.getAppContext());
        if (parser != null) {
            parser.loadProps(component, uri, callback);
        } else if (callback != null) {
            callback.onResult(IDynamicPropsCallback.STATUS_FAILED, IDynamicPropsCallback.ERROR_CONTAINER, null, null);
        }
    }

    public static void reportCostTime(String bundleName, String bundleVersion, String component, long startTime, List<MRNMsiApiStepInfo> stepInfos) {
        Map<String, String> optional = new HashMap<>();
        optional.put("bundle_name", bundleName);
        optional.put("bundle_version", bundleVersion);
        optional.put("component", component);
        // Total cost runs from the caller's start time to this call, so it covers queue wait as
        // well as parsing; for example, a start of 1000 and a current time of 1350 give 350.
        long totalCost = System.currentTimeMillis() - startTime;
        optional.put("totalCost", String.valueOf(totalCost));
        if (stepInfos != null && stepInfos.size() > 0) {
            try {
                // The step list is serialized to JSON only for the log record; if serialization
                // throws, the field is simply left out.
                String stepInfoStr = new Gson().toJson(stepInfos);
                if (!TextUtils.isEmpty(stepInfoStr)) {
                    optional.put("apiCostRecord", stepInfoStr);
                }
            } catch (Exception e) {
            }
        }

        //上传监控平台
        MRNDashboard dashboard = MRNDashboard.getInstance();
        Iterator<Map.Entry<String,String>> ite = optional.entrySet().iterator();
        Map.Entry<String,String> entry;
        while (ite.hasNext()) {
            entry = ite.next();
            // The JSON step record is kept out of the dashboard tags and goes only to the log.
            if(!TextUtils.equals("apiCostRecord", entry.getKey())){
                dashboard.appendTag(entry.getKey(), entry.getValue());
            }
        }
        dashboard.sendKV("MRNInitPropsCostTime", totalCost);

        FLog.i("[MRNInitPropsManager@reportMRNInitPropsCostTime]", "The Option: " + optional.toString());
        Babel.log(new Log.Builder("")
                .tag("MRNInitPropsCostTime")
                .optional(optional)
                .reportChannel("prism-report-mrn")
                .value(totalCost)
                .lv4LocalStatus(true)
                .build());
    }

    public static void reportSuccessRate(String bundleName, String bundleVersion, String component, int failType){
        Map<String, Object> optional = new HashMap<>();
        optional.put("bundle_name", bundleName);
        optional.put("bundle_version", bundleVersion);
        optional.put("component", component);
        optional.put("failType", failType);
        // The metric is 1 only for ERROR_NONE; a timeout (1), parse (2) or container (3) failure
        // all send 0, while failType itself is kept as a tag so the failures can be told apart.
        int value = failType == IDynamicPropsCallback.ERROR_NONE ? 1 : 0;

        //上传监控平台
        MRNDashboard dashboard = MRNDashboard.getInstance();
        Iterator<Map.Entry<String,Object>> ite = optional.entrySet().iterator();
        Map.Entry<String,Object> entry;
        while (ite.hasNext()) {
            entry = ite.next();
            // Values here are Objects, and failType is an Integer, so String.valueOf turns each
            // one into a tag string.
            dashboard.appendTag(entry.getKey(), String.valueOf(entry.getValue()));
        }

        dashboard.sendKV("MRNInitPropsSuccess", value);

        FLog.i("[MRNInitPropsManager@reportMRNInitPropsSuccessRate]", "The Option: " + optional.toString());
        Babel.log(new Log.Builder("")
                .tag("MRNInitPropsSuccess")
                .optional(optional)
                .reportChannel("prism-report-mrn")
                .value(value)
                .lv4LocalStatus(true)
                .build());
    }
    
    public static void reportWaitTime(String bundleName, String bundleVersion, String component, long cost) {
        Map<String, String> optional = new HashMap<>();
        optional.put("bundle_name", bundleName);
        optional.put("bundle_version", bundleVersion);
        optional.put("component", component);
        optional.put("waitTime", String.valueOf(cost));

        //上传监控平台
        MRNDashboard dashboard = MRNDashboard.getInstance();
        Iterator<Map.Entry<String,String>> ite = optional.entrySet().iterator();
        Map.Entry<String,String> entry;
        while (ite.hasNext()) {
            entry = ite.next();
            if(!TextUtils.equals("apiCostRecord", entry.getKey())){
                dashboard.appendTag(entry.getKey(), entry.getValue());
            }
        }
        dashboard.sendKV("MRNInitPropsWaitTime", cost);

        FLog.i("[MRNInitPropsManager@reportMRNInitPropsWaitTime]", "The Option: " + optional.toString());
        Babel.log(new Log.Builder("")
                .tag("MRNInitPropsWaitTime")
                .optional(optional)
                .reportChannel("prism-report-mrn")
                .value(cost)
                .lv4LocalStatus(true)
                .build());
    }

    /**
     * Read-only lookup that never creates a parser; it returns null for an empty bundle name or an
     * unknown key.
     */
    public MRNInitPropsParser getParser(String bundleName, String bundleVersion) {
        if (TextUtils.isEmpty(bundleName)) {
            return null;
        }
        String key = buildKey(bundleName, bundleVersion);
        if (parsers.containsKey(key)) {
            return parsers.get(key);
        }
        return null;
    }

    /**
     * Synchronized so that two threads asking for the same bundle at once cannot each build and
     * store their own parser.
     */
    public synchronized MRNInitPropsParser getOrCreateParser(MRNBundle bundle, Context context) {
        if (bundle == null || TextUtils.isEmpty(bundle.name)) {
            return null;
        }
        String key = buildKey(bundle.name, bundle.version);
        if (parsers.containsKey(key)) {
            return parsers.get(key);
        } else {
            MRNInitPropsParser parser = new MRNInitPropsParser(bundle, context);
            parsers.put(key, parser);
            return parser;
        }
    }

    /**
     * After removal, the next getOrCreateParser call builds a fresh parser with empty loaded
     * flags, so that bundle's config files are read again.
     */
    public void removeParser(MRNBundle bundle) {
        if (bundle == null || TextUtils.isEmpty(bundle.name)) {
            return;
        }
        String key = buildKey(bundle.name, bundle.version);
        if (parsers.containsKey(key)) {
            parsers.remove(key);
        }
    }

    private String buildKey(String bundleName, String bundleVersion) {
        // Joins name and version with an underscore; for example, "foo" and "1.2.0" give
        // "foo_1.2.0", and a null version becomes the text "null".
        return String.format("%s_%s", bundleName, bundleVersion);
    }

    /**
     * Returns at once; the callback later runs on a pool thread, not on the caller's thread.
     */
    public void loadPropsAsync(final MRNBundle bundle, final String component, final Uri uri, final IDynamicPropsCallback callback) {
        executor.submit(new Runnable() {
            @Override
            public void run() {
                loadProps(bundle, component, uri, callback);
            }
        });
    }
}
