/*
 * Runs per-request common-parameter scripts in embedded JS engines and reports how they behave. A
 * caller gets a JSExecutor from getOrCreateExecutor, which gives each executor name its own
 * HandlerThread. The caller then passes a script built from SCRIPT_TEMPLATE to
 * runCommonParamScript, which registers the native callbacks and runs the script through
 * execWithPlatformInfo. While running, the script calls RealMSIBatchInvoke to fetch API results
 * through a per-bundle MsiApiManager and a shared result cache, then calls
 * RealParamHandleComplete, which stores the result in configParams and releases the caller's
 * latch. getConfigMap picks the bundle or request config map, and the report methods send metrics
 * asynchronously on reportExecutor.
 */
package com.meituan.android.mrn.network;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.dianping.jscore.JSExecutor;
import com.dianping.jscore.JavaScriptInterface;
import com.dianping.jscore.Value;
import com.facebook.common.logging.FLog;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.config.horn.MRNRequestCommonParamConfig;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.module.NetWorkProxyInterface;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.meituan.android.mrn.msi.MRNApiHookNode;
import com.meituan.android.mrn.msi.MRNApiHookResult;
import com.meituan.android.mrn.msi.MsiApiManager;
import com.meituan.android.mrn.utils.BridgeErrorReportUtil;
import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class MRNRequestCommonParamManager {
    public static final String UNKNOWN = "unknown";
    public static final String CONFIG_PARSE_TIME = "configParseTime";
    public static final String BUNDLE_CP_MAP = "bundleCpMap";
    public static final String REQUEST_CP_MAP = "requestCpMap";
    public static final String COMMON_PARAM_RESULT = "commonParamResult";
    /**
     * Sample rates from MRNRequestCommonParamConfig are counted out of this base: a rate of 100
     * means about 100 of 10000 events, or 1%.
     */
    public static final int SAMPLE_RATE_BASE = 10000;

    /**
     * Static maps shared by every instance. Executors are keyed by name and are put here only from
     * their own thread inside getOrCreateExecutor.
     */
    public static Map<String, JSExecutor> jsExecutors = new ConcurrentHashMap<>();
    public static Map<String, HandlerThread> handlerThreads = new ConcurrentHashMap<>();
    /**
     * Maps each executor to the Handler of the HandlerThread it was created on.
     */
    public static Map<JSExecutor, Handler> executorHandlers = new ConcurrentHashMap<>();
    /**
     * API results keyed by alias or name, scope and params. This class never removes entries, and
     * every fetch overwrites its key.
     */
    public static Map<String, MRNApiHookResult> apiResultCache = new ConcurrentHashMap<>();
    public static Map<String, MsiApiManager> msiApiManagers = new ConcurrentHashMap<>();
    public static final Random random = new Random();

    /**
     * Report methods submit to this pool and return at once, so the calling thread does not wait
     * on Babel or the dashboard.
     */
    public static ExecutorService reportExecutor =  Jarvis.newCachedThreadPool("mrn-common-param-report");

    /**
     * Wraps a JS function that receives a context object: the first %s becomes context.MRNRequest
     * and the second is the function itself. BatchInvoke sends the stringified array and the
     * callback's source to RealMSIBatchInvoke, then calls the callback synchronously with the
     * result. ParamHandleComplete and ExceptionReport forward to the two callbacks registered in
     * runCommonParamScript.
     */
    public static String SCRIPT_TEMPLATE = ";(function (initCommonParam) {\n" +
            "  var BatchInvoke = function(arr, func) {  \n" +
            "    const arrString = JSON.stringify(arr);  \n" +
            "    const funcString = func.toString();  \n" +
            "    var res = RealMSIBatchInvoke(arrString, funcString)\n" +
            "    func(res)\n" +
            "  }\n" +
            "  var ParamHandleComplete = function(arr) {  \n" +
            "    const arrString = JSON.stringify(arr);   \n" +
            "    RealParamHandleComplete(arrString)\n" +
            "  }\n" +
            "  var ExceptionReport = function(error) {  \n" +
            "    RealMRNJSExceptionReport(error)\n" +
            "  }\n" +
            "  var context = {}\n" +
            "  context.MRNRequest = %s\n" +
            "  context.MRNParamHandleComplete = ParamHandleComplete\n" +
            "  context.MSIBatchInvoke = BatchInvoke\n" +
            "  context.MRNJSExceptionReport = ExceptionReport\n" +
            "  initCommonParam(context)\n" +
            "})(%s)";

    /**
     * Starts from the dashboard's common tags and adds bundle name, version and component from the
     * rn_ keys. A missing key gives an empty string through optString, and a null configParams
     * leaves only the common tags.
     */
    private Map<String, Object> buildBundleTags(JSONObject configParams) {
        Map<String, Object> tags = MRNDashboard.createCommonTags();
        if (configParams != null) {
            tags.put("bundle_name", configParams.optString("rn_bundle_name"));
            tags.put("bundle_version", configParams.optString("rn_bundle_version"));
            tags.put("component_name", configParams.optString("rn_bundle_component_name"));
        }
        return tags;
    }


    /**
     * Keeps one MsiApiManager per bundle name and creates it on first use. The lock stops two
     * threads from creating separate managers for the same name. A null bundle gives null.
     */
    public MsiApiManager getOrCreateApiManager(MRNBundle mrnBundle) {
        if (mrnBundle == null) {
            return null;
        }
        synchronized (msiApiManagers) {
        if (msiApiManagers.get(mrnBundle.name) ==  null) {
            MsiApiManager manager = new MsiApiManager(mrnBundle);
            msiApiManagers.put(mrnBundle.name, manager);
            return manager;
        } else {
            return msiApiManagers.get(mrnBundle.name);
        }
        }
    }

    /**
     * Returns the executor cached under executorName, or creates one on a new HandlerThread named
     * common_param_ plus the name. The executor is built inside a posted Runnable so it is created
     * on that thread, and the Runnable fills all three maps before counting down. The caller waits
     * at most 3 seconds; if the Runnable has not run by then, the get below returns null. The lock
     * is held during that wait, so callers for any other name block too. An empty name gives null.
     */
    public JSExecutor getOrCreateExecutor(String executorName) {
        if (TextUtils.isEmpty(executorName)) {
            return null;
        }
        synchronized (jsExecutors) {
        if (jsExecutors.get(executorName) != null) {
            return jsExecutors.get(executorName);
        } else {
            HandlerThread thread = new HandlerThread("common_param_" + executorName);
            thread.start();
            Handler handler = new Handler(thread.getLooper());
            CountDownLatch latch  = new CountDownLatch(1);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    JSExecutor executor = JSExecutor.create();
                    executorHandlers.put(executor, handler);
                    jsExecutors.put(executorName, executor);
                    handlerThreads.put(executorName, thread);
                    latch.countDown();
                }
            });
            try {
                latch.await(3, TimeUnit.SECONDS);
            }catch (InterruptedException e) {
                FLog.e("MRNRequestCommonParamManager", "js引擎创建超时");
            }
            return jsExecutors.get(executorName);
        }
        }
    }

    /**
     * Type 0 selects bundleCpMap and type 1 selects requestCpMap; any other type leaves the key
     * empty and chooses no bundle map. An entry under the key in configParams wins over the
     * bundle's map. configParams and params must be non-null, and the result is null when neither
     * source yields a map.
     */
    public Map<String, String> getConfigMap(JSONObject configParams, JSONObject params,  RequestType requestType, int type, NetWorkProxyInterface networkProxy) throws Exception{
        String key = "";
        if (type == 0) {
            key = BUNDLE_CP_MAP;
        } else if (type == 1) {
            key = REQUEST_CP_MAP;
        }
        Map<String, String> configMap = null;
        // Only this fallback path writes bundleName into params. The bundle is looked up by
        // bundleName, then by rn_bundle_name, and a null proxy is replaced by DefaultNetWorkProxy.
        if (!configParams.has(key)) {
            if (networkProxy == null) {
                networkProxy =  new DefaultNetWorkProxy(MRNRequestCommonParamManager.this);
            }
            String bundleName =  configParams.optString("bundleName");
            if (TextUtils.isEmpty(bundleName)) {
                bundleName = configParams.optString("rn_bundle_name");
            }
            params.put("bundleName", bundleName);
            MRNBundle mrnBundle = networkProxy.getBundle(bundleName);
            if (mrnBundle != null) {
                if (type == 0) {
                    configMap = mrnBundle.bundleConfigMap;
                } else if (type == 1) {
                    configMap = mrnBundle.requestConfigMap;
                }
            }
        }

        // 高优先级
        if (configParams.has(key)) {
            // A string entry is parsed as a JSON object and each value is converted with
            // optString, so {"a":1} becomes a -> "1"; a malformed string throws to the caller. A
            // Map entry is used as is. Any other entry type leaves the result null, because the
            // bundle fallback was skipped.
            if (configParams.opt(key) instanceof String) {
                JSONObject cpMap =  new JSONObject(configParams.optString(key));
                configMap = new HashMap<>();
                Iterator<String> iterator = cpMap.keys();
                while (iterator.hasNext()) {
                    String keyName = iterator.next();
                    configMap.put(keyName, cpMap.optString(keyName));
                }
            } else if (configParams.opt(key) instanceof Map) {
                configMap = (Map<String, String>) configParams.opt(key);
            }
        }
        return configMap;
    }

    /**
     * Exposes RealMSIBatchInvoke to the script. Each call parses values[0] as a JSON list of
     * MRNApiHookNode, fetches or reuses one result per node, and returns an object keyed by alias,
     * or by name when there is no alias. Two nodes with the same key leave only the later result.
     * Any exception is reported as a JS error, and whatever was gathered so far is returned,
     * possibly an empty object.
     */
    public void registerBatchInvoke(JSExecutor executor, final MRNBundle mrnBundle,  final JSONObject configParams) {
        executor.addJavaScriptInterface("RealMSIBatchInvoke", new JavaScriptInterface() {
            @Override
            public Value exec(Value[] values) {
                JSONObject res = new JSONObject();

                try {
                    // With no argument, an empty object is returned and no cost is reported.
                    if (values.length >0) {
                        String params = values[0].string();
                        List<MRNApiHookNode> apiHookNodes = new Gson().fromJson(params, new TypeToken<List<MRNApiHookNode>>(){}.getType());

                        MsiApiManager msiApiManager = getOrCreateApiManager(mrnBundle);
                        ArrayList<JSONObject> costRecord = new ArrayList<>();
                        long totalCost = 0;

                        for (int i = 0; i < apiHookNodes.size(); i++) {
                            MRNApiHookNode node = apiHookNodes.get(i);
                            if (node == null) {
                                continue;
                            }
                            // Null scope or params count as empty, so a node named getCity with no
                            // alias, scope or params gets the cache key getCity__.
                            String key = node.aliasName != null ? node.aliasName: node.name;
                            String paramStr = node.params == null ? "" : node.params.toString();
                            String scope = node.scope == null ? "" : node.scope;
                            String cacheKey = key + "_" + scope + "_" + paramStr;

                            JSONObject apiCostItem = new JSONObject();
                            apiCostItem.put("startTime", System.currentTimeMillis());
                            apiCostItem.put("apiName", node.name);
                            apiCostItem.put("scope", node.scope);

                            MRNApiHookResult result ;
                            // A result is fetched when none is cached or when the node turns the
                            // cache off. Either way it is written back, so a node with useCache
                            // false still refreshes the entry for later nodes.
                            if (apiResultCache.get(cacheKey) == null ||  !node.useCache) {
                                result = msiApiManager.fetchResult(node,  null);
                            } else {
                                result = apiResultCache.get(cacheKey);
                            }
                            apiResultCache.put(cacheKey, result);

                            JSONObject subObject = null;
                            // A body whose only member is nameValuePairs is unwrapped and
                            // converted by gsonToJsonObject. A null body becomes an empty object,
                            // and any other body is reparsed from its JSON text.
                            if (result.getBody() != null && result.getBody().has("nameValuePairs") && result.getBody().size() ==1) {
                                JsonObject body = result.getBody().getAsJsonObject("nameValuePairs");
                                subObject  = gsonToJsonObject(body);
                            } else {
                                if (result.getBody() == null) {
                                    subObject = new JSONObject();
                                } else {
                                    subObject = new JSONObject(result.getBody().toString());
                                }
                            }
                            res.put(key, subObject);

                            // Cost counts from the start of this item. Three 10 ms items record
                            // 10, 10 and 10, and totalCost becomes 30.
                            long cost =  System.currentTimeMillis() - apiCostItem.optLong("startTime");
                            apiCostItem.put("cost", cost);
                            totalCost = totalCost + cost;
                            costRecord.add(apiCostItem);
                        }
                        // 耗时上报
                        reportApiCost(mrnBundle, costRecord, totalCost);
                    }
                } catch (Exception e) {
                    reportJsError(mrnBundle, e, configParams);
                }
                return  new Value(res);
            }
        });
    }

    /**
     * Registers the three callbacks the template expects, then runs the script. Those callbacks
     * release the latch. If registration or execution throws, the error is reported and the latch
     * is released here as well.
     */
    public void runCommonParamScript(JSExecutor executor, MRNBundle bundle, String script, CountDownLatch latch, JSONObject configParams) {
        // All three callbacks are registered before execWithPlatformInfo runs the script, because
        // the script may call them while it executes.
        try {
            // 注册原生方法
            registerBatchInvoke(executor, bundle, configParams);

            executor.addJavaScriptInterface("RealParamHandleComplete", new JavaScriptInterface() {
                @Override
                public Value exec(Value[] values) {
                    try {
                        // The result string is stored under COMMON_PARAM_RESULT before the latch
                        // is released, so it is already in configParams when the latch opens. A
                        // call with no argument stores nothing and does not release the latch.
                        if (values.length > 0) {
                            String res =  values[0].string();
                            configParams.put(COMMON_PARAM_RESULT, res);
                            latch.countDown();
                        }
                    } catch (Exception e) {
                        // The latch is released even when storing the result fails.
                        latch.countDown();
                        e.printStackTrace();
                    }

                    return null;
                }
            });

            executor.addJavaScriptInterface("RealMRNJSExceptionReport", new JavaScriptInterface() {
                @Override
                public Value exec(Value[] values) {
                    // Only releases the latch: the error argument is not read here, and
                    // COMMON_PARAM_RESULT is not set.
                    latch.countDown();
                    return null;
                }
            });

            // 执行公参脚本
            execWithPlatformInfo(script, executor);
        } catch (Exception e) {
            reportJsError(bundle, e, configParams);
            latch.countDown();
        }
    }

    /**
     * Copies a Gson object into an org.json object. Booleans, numbers and strings keep their type,
     * nested objects recurse into their nameValuePairs child, and arrays and JSON nulls are
     * dropped. A nested object without nameValuePairs becomes an empty object, because the
     * recursive call fails on null and returns its empty result. For example,
     * {a:{nameValuePairs:{b:1}}, c:[1]} gives {a:{b:1}}. Any exception stops the loop and returns
     * the keys copied so far.
     */
    public static JSONObject gsonToJsonObject(JsonObject jsonObject) {
        JSONObject jsonObjectResult = new JSONObject();
        try {
            JsonElement jsonElement;
            JsonPrimitive jsonPrimitive;
            for (String key : jsonObject.keySet()) {
                jsonElement = jsonObject.get(key);
                if (jsonElement.isJsonPrimitive()) {
                    jsonPrimitive = (JsonPrimitive) jsonElement;
                    if (jsonPrimitive.isBoolean()) {
                        jsonObjectResult.put(key, jsonPrimitive.getAsBoolean());
                    } else if (jsonPrimitive.isNumber()) {
                        jsonObjectResult.put(key, jsonPrimitive.getAsNumber());
                    } else if (jsonPrimitive.isString()) {
                        jsonObjectResult.put(key, jsonPrimitive.getAsString());
                    }
                } else if (jsonElement.isJsonObject()) {
                    JsonObject jsonObjectParent = (JsonObject) jsonElement;
                    jsonObjectResult.put(key, gsonToJsonObject(jsonObjectParent.getAsJsonObject("nameValuePairs")));
                }
            }
        } catch (Exception e) {
            FLog.e("removeNameValuePairsAndMerge", "failed");
        }

        return jsonObjectResult;
    }


    /**
     * Sends one MRNCommonParamJSError event with value 1 to Babel and the dashboard, tagged with
     * bundle name, version, error message and the url from configParams. A missing bundle or
     * message becomes an empty string. This report is not sampled.
     */
    private void reportJsError( MRNBundle bundle,Exception e,  JSONObject configParams) {
        reportExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> tags = new HashMap();

                tags.put("bundle_name", bundle == null ? "" : bundle.name);
                tags.put("bundle_version", bundle == null ? "" : bundle.version);
                tags.put("errorMsg", e == null || e.getMessage() == null ? "" : e.getMessage());
                tags.put("url", configParams.optString("url", ""));

                // prism
                Babel.report(new Log.Builder("")
                        .tag("MRNCommonParamJSError")
                        .optional(tags)
                        .reportChannel("prism-report-mrn")
                        .value(1L)
                        .lv4LocalStatus(true)
                        .build());

                MRNDashboard dashboard = MRNDashboard.getInstance();
                // Only string, number, boolean and list values become dashboard tags, each
                // converted with String.valueOf.
                for (Map.Entry<String, Object> entry : tags.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Number || value instanceof String || value instanceof Boolean || value instanceof List) {
                        dashboard.appendTag(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                dashboard.sendKV("MRNCommonParamJSError", 1.0F);
            }
        });
    }

    /**
     * Reports the per-node cost list and the total cost as MRNCommonParamAPICostRecord, but only
     * for the sampled share of calls.
     */
    private void reportApiCost ( MRNBundle bundle, final ArrayList<JSONObject> apiCostRecord, final long cost) {
        reportExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Map tags = new HashMap();
                tags.put("bundle_name", bundle == null ? "": bundle.name);
                tags.put("bundle_version", bundle == null ? "": bundle.version);
                tags.put("apiCostRecord", apiCostRecord);

                int sampleRate = MRNRequestCommonParamConfig.INSTANCE.getSampleRate();
                // nextInt yields 0 to 9999, so a sample rate of 500 passes 0 to 499, about 5% of
                // calls. A rate of 0 reports nothing, and 10000 or more reports every call.
                boolean report = random.nextInt(SAMPLE_RATE_BASE) < sampleRate;

                if (report) {
                    // prism
                    Babel.report(new Log.Builder("")
                            .tag("MRNCommonParamAPICostRecord")
                            .optional(tags)
                            .reportChannel("prism-report-mrn")
                            .value(cost)
                            .lv4LocalStatus(true)
                            .build());

                    MRNDashboard dashboard = MRNDashboard.getInstance();
                    for (Object obj : tags.entrySet()) {
                        Map.Entry<String, Object> entry = (Map.Entry) obj;
                        Object value = entry.getValue();
                        // The apiCostRecord list passes the List check and is sent as its
                        // String.valueOf text.
                        if (value instanceof Number || value instanceof String || value instanceof Boolean || value instanceof List) {
                            dashboard.appendTag(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    dashboard.sendKV("MRNCommonParamAPICostRecord", cost);
                }
            }
        });
    }

    /**
     * Reports a config event under the given tag, using the same sampling as the cost report. A
     * cost of -1 means the value is taken from CONFIG_PARSE_TIME in configParams, or is 0 when
     * that entry is missing or not a long.
     */
    public void reportConfigEvent(JSONObject configParams, String configName, String url, String tag, final long cost){
        reportExecutor.submit(new Runnable() {
            @Override
            public void run() {
                long value = cost;
                Map tags = buildBundleTags(configParams);
                tags.put("configName", configName);
                tags.put("url", url);
                if (cost == -1) {
                    value = 0;
                    if (configParams.has(CONFIG_PARSE_TIME)) {
                        try {
                            value = configParams.getLong(CONFIG_PARSE_TIME);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }

                int sampleRate = MRNRequestCommonParamConfig.INSTANCE.getSampleRate();
                boolean report = random.nextInt(SAMPLE_RATE_BASE) < sampleRate;

                if (report) {
                    // prism
                    Babel.report(new Log.Builder("")
                            .tag(tag)
                            .optional(tags)
                            .reportChannel("prism-report-mrn")
                            .value(value)
                            .lv4LocalStatus(true)
                            .build());

                    MRNDashboard dashboard = MRNDashboard.getInstance();
                    for (Object obj : tags.entrySet()) {
                        Map.Entry<String, Object> entry = (Map.Entry) obj;
                        Object catValue = entry.getValue();
                        if (catValue instanceof Number || catValue instanceof String || catValue instanceof Boolean || catValue instanceof List) {
                            dashboard.appendTag(entry.getKey(), String.valueOf(entry.getValue()));
                        }
                    }
                    dashboard.sendKV(tag, value);
                }
            }
        });
    }

    /**
     * Sends the same event as reportJsError, but every tag comes from configParams. Bundle name
     * and version prefer the rn_ keys and fall back to bundleName and bundleVersion, and the url
     * tag prefers bin over url. Not sampled.
     */
    public void reportJsException(JSONObject configParams,  Exception e) {
        reportExecutor.submit(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> tags = new HashMap();

                tags.put("bundle_name",
                        TextUtils.isEmpty(configParams.optString("rn_bundle_name")) ?
                                configParams.optString("bundleName", ""): configParams.optString("rn_bundle_name"));
                tags.put("bundle_version",
                        TextUtils.isEmpty(configParams.optString("rn_bundle_version")) ?
                                configParams.optString("bundleVersion", ""): configParams.optString("rn_bundle_version"));
                tags.put("errorMsg", e == null || TextUtils.isEmpty(e.getMessage()) ? "" : e.getMessage());
                tags.put("url",  TextUtils.isEmpty(configParams.optString("bin")) ?
                        configParams.optString("url", ""): configParams.optString("bin"));

                // prism
                Babel.report(new Log.Builder("")
                        .tag("MRNCommonParamJSError")
                        .optional(tags)
                        .reportChannel("prism-report-mrn")
                        .value(1L)
                        .lv4LocalStatus(true)
                        .build());

                MRNDashboard dashboard = MRNDashboard.getInstance();
                for (Map.Entry<String, Object> entry : tags.entrySet()) {
                    Object value = entry.getValue();
                    if (value instanceof Number || value instanceof String || value instanceof Boolean || value instanceof List) {
                        dashboard.appendTag(entry.getKey(), String.valueOf(entry.getValue()));
                    }
                }
                dashboard.sendKV("MRNCommonParamJSError", 1.0F);
            }
        });
    }

    /**
     * 注入平台信息后执行脚本
     */
    public void execWithPlatformInfo(final String script, final JSExecutor executor) throws Exception{
        // Does nothing for a null executor. MRNPlatform is injected before execJS, so the script
        // can read OS, system version, app ID and app version as a global. UNKNOWN is passed as
        // execJS's second argument.
        if (executor == null) {
            return;
        }

        // 平台信息注入到JS上下文中
        JSONObject mrnPlatformInfo = new JSONObject();
        mrnPlatformInfo.put("OS", "android");
        mrnPlatformInfo.put("systemVersion", Build.VERSION.RELEASE);
        mrnPlatformInfo.put("appID", BridgeErrorReportUtil.getAppId());
        mrnPlatformInfo.put("appVersion", BridgeErrorReportUtil.getAppVersion());

        executor.injectGlobalJSObject("MRNPlatform", new Value(mrnPlatformInfo));
        executor.execJS(script, UNKNOWN);
    }

    // 请求类型
    public enum RequestType {
        REQUEST ,
        MAPI;
    }
}
