/*
 * Collects usage of React Native bridge calls, native-to-JS device events, view creation and
 * container reuse, and reports them through Babel under remote Horn switches. registerListeners
 * hands three listener objects to BridgeInvokeManager. Their callbacks, plus the public entry
 * points for MSI and KNB calls, find the owning MRNInstance for bundle name, version and
 * component, fill an MRNApiReportData and pass it to dispatchReport. dispatchReport runs
 * reportApiData inline or on MRNMonitorThreadService. reportApiData decides two independent
 * sampled streams: one that reports an API once per bundle and remembers it in
 * reportedApisByBundle, and a general one. App code can add its own listeners, which are called
 * after the built-in reporting for each bridge call or view event.
 */
package com.meituan.android.mrn.monitor;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.log.BridgeInvokeManager;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.mrn.config.horn.MRNBridgeHornConfig;
import com.meituan.android.mrn.config.horn.MRNFeatureHornConfig;
import com.meituan.android.mrn.config.horn.MRNReportHornConfig;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNBaseFragment;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleUtils;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.meituan.android.mrn.utils.MRNEngineUtils;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class MRNBridgeInvokeMonitor {

    /**
     * 默认采样率
     */
    public static final int DEFAULT_SAMPLE_RATE = 100000;

    /**
     * 上报分类
     */
    private static final String API_CATEGORY = "api";
    /**
     * Type used for view-creation reports, where the module name is the fixed string
     * UIManagerCreateView and the API name is the view name.
     */
    private static final String COMPONENT_CATEGORY = "component";

    /**
     * 关联容器复用类型
     */
    public static final String EXTEND_TYPE_NATIVE = "0";
    /**
     * Type "1" marks a plain MRNBaseFragment, and the container reported is its host activity;
     * type "0" marks any other fragment or activity class.
     */
    public static final String EXTEND_TYPE_MRN_FRAGMENT = "1";

    /**
     * 概率采样
     */
    private static final Random random = new Random();

    /**
     * 每个bundle已上报的api名称
     * map结构，key->bundleName, value->map
     * map结构中，key->api name, value -> true 已上报
     */
    private static Map<String, Map<String, Boolean>> reportedApisByBundle = new ConcurrentHashMap<>();


    /**
     * 这些模块名称，不进行api调用上报
     */
    private static final String[] IGNORED_MODULE_NAMES = {
            "MRNReportModule",
            "UIManager",
            "MSIModule",
            "MRNNativeCall",
            "MRNRaptorMetricsModule",
            "Timing",
            "NativeAnimatedModule",
            "MRNNativeToJSConfig"
    };

    /**
     * 这些view名称，不进行创建view上报
     */
    private static final String[] IGNORED_VIEW_NAMES = {
            "RCTView",
            "RCTText",
            "RCTRawText"
    };

    /**
     * 这些Event类型，不进行上报
     */
    private static final String[] IGNORED_EVENT_NAMES = {
            "msi.event"
    };

    /**
     * 这些msi方法名称，不进行上报
     */
    private static final String[] EXCLUDED_MSI_METHODS = {
            "reportMSIMetrics"
    };

    /**
     * 默认追踪的方法
     */
    private static final String[] DEFAULT_TRACKED_METHODS = {
            "MCCommonModule.invokeStart",
            "MCCommonModule.invoke",
            "MCCommonModule.invokeWithTag",
            "MCCommonModule.invokeEnd",
            "HTSyncBridgeModule.invoke",
            "HTSyncBridgeModule.invokeWithCallback",
            "TrafficRnBridge.exec"
    };

    /**
     * 应用层监听bridge调用的监听者，在module.method方法调用时触发
     */
    public interface BridgeApiListener {

        /**
         * bridge api调用回调
         * @param moduleName bridge module名称
         * @param methodName bridge methodName
         */
        void onBridgeApiCall(ReactApplicationContext context, String moduleName, String methodName);
    }

    /**
     * Extra view listeners; each one gets every call the built-in uiManagerListener receives,
     * after its own report. Copy-on-write lists let callbacks iterate while other threads add or
     * remove listeners.
     */
    private static List<BridgeInvokeManager.UIManagerListener> uiManagerListeners = new CopyOnWriteArrayList<>();
    /**
     * Listeners told of each bridge call on a ReactContextBaseJavaModule, whether or not that call
     * passed the module filter for reporting.
     */
    private static List<BridgeApiListener> apiListeners = new CopyOnWriteArrayList<>();


    /**
     * Mutable holder for one report. Bundle fields come from the MRNInstance for MRN calls, or
     * straight from the caller for KNB calls, and unset fields stay null.
     */
    static class MRNApiReportData {
        boolean flag;
        String moduleName;
        String apiName;
        String bundleName;
        String bundleVersion;
        String componentName;
        String type;
        /**
         * Source of the call: "mrn" when built by buildAndReportApi, "knb" when built by
         * reportKnbApi.
         */
        String from;
        /**
         * Scope passed in by reportMsiApi; the other MRN paths pass an empty string and the KNB
         * path leaves it null.
         */
        String scope;
        Object[] args;
    }

    /**
     * Bridge call callback. Only modules extending ReactContextBaseJavaModule are handled, because
     * their context is needed to find the instance.
     */
    static BridgeInvokeManager.BridgeInvokeListener bridgeInvokeListener = new BridgeInvokeManager.BridgeInvokeListener() {
        @Override
        public void a(BaseJavaModule baseJavaModule, String methodName, Object[] args) {
            if (baseJavaModule instanceof ReactContextBaseJavaModule) {
                String moduleName = baseJavaModule.getName();
                ReactApplicationContext reactApplicationContext;
                try {
                    // If getting the context throws AssertionError, the catch below swallows it,
                    // and both reporting and the app listeners are skipped for this call; the same
                    // happens if a listener throws one.
                    reactApplicationContext = ((ReactContextBaseJavaModule) baseJavaModule).getReactApplicationContext();
                    // Ignored modules and modules the Horn config rejects skip reporting, but the
                    // app listeners below still run.
                    if (shouldReportModule(moduleName)) {
                        reportApiCall(API_CATEGORY, moduleName, methodName, reactApplicationContext, null);
                    }
                    if (apiListeners != null) {
                        for (BridgeApiListener apiListener : apiListeners) {
                            apiListener.onBridgeApiCall(reactApplicationContext, moduleName, methodName);
                        }
                    }
                } catch (AssertionError ignore) {

                }
            }
        }
    };

    /**
     监听原生向JS的事件
     */
    static BridgeInvokeManager.OnCallFunctionListener onCallFunctionListener = new BridgeInvokeManager.OnCallFunctionListener() {
        @Override
        public void a(CatalystInstance catalystInstance, String moduleName, String methodName, Object[] args) {
            try {
                // Only RCTDeviceEventEmitter.emit calls with exactly two args, the first being the
                // event name string, are reported. For example, emit("onResume", data) is reported
                // with module RCTDeviceEventEmitter and API onResume, while "msi.event" is
                // dropped.
                if (TextUtils.equals("RCTDeviceEventEmitter", moduleName) && TextUtils.equals("emit", methodName)) {
                    if (args != null && args.length == 2) {
                        if (args[0] instanceof String) {
                            String eventName = (String) args[0];
                            if (IGNORED_EVENT_NAMES.length > 0) {
                                for (String name : IGNORED_EVENT_NAMES) {
                                    if (TextUtils.equals(name, eventName)) {
                                        return;
                                    }
                                }
                            }
                            // The instance is found by matching the CatalystInstance rather than a
                            // context; any exception on this path is swallowed.
                            reportEvent("event", moduleName, (String) args[0], catalystInstance);
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
    };

    /**
     监听view的创建
     */
    static BridgeInvokeManager.UIManagerListener uiManagerListener = new BridgeInvokeManager.UIManagerListener() {
        @Override
        public void a(ReactApplicationContext reactContext, String viewName, int reactTag) {
            // The built-in report runs first, then each extra listener gets the same arguments.
            reportCreateView(reactContext, viewName);
            if (uiManagerListeners != null) {
                for (BridgeInvokeManager.UIManagerListener listener : uiManagerListeners) {
                    listener.a(reactContext, viewName, reactTag);
                }
            }
        }

        @Override
        public void b(ReactApplicationContext reactContext, String viewName, int reactTag) {
            // This callback does no reporting of its own and only forwards to the extra listeners.
            if (uiManagerListeners != null) {
                for (BridgeInvokeManager.UIManagerListener listener : uiManagerListeners) {
                    listener.b(reactContext, viewName, reactTag);
                }
            }
        }
    };

    /**
     * 上报container关联的fragment
     * @param bundleName 加载的bundle名称
     */
    public static void reportFragment(Fragment fragment, String bundleName) {
        if (fragment == null) {
            return;
        }

        // Exact class match. A subclass of MRNBaseFragment takes the else branch and is reported
        // as native type "0" with its own class name. A plain MRNBaseFragment reports its host
        // activity instead, and reports nothing if it has no activity.
        if (fragment.getClass() == MRNBaseFragment.class) {
            if (fragment.getActivity() != null) {
                reportContainerExtend(EXTEND_TYPE_MRN_FRAGMENT, fragment.getActivity().getClass().getCanonicalName(), bundleName);
            }
        } else {
            reportContainerExtend(EXTEND_TYPE_NATIVE, fragment.getClass().getCanonicalName(), bundleName);
        }
    }

    /**
     上报view创建
     */
    static void reportCreateView(ReactApplicationContext reactApplicationContext, String viewName) {
        // 由Horn配置控制是否上报
        if (!MRNReportHornConfig.INSTANCE.isReportEnabled("MRNCreateView")) {
            return;
        }
        // 忽略不需要上报的组件
        if (IGNORED_VIEW_NAMES.length > 0) {
            for (String viewName1 : IGNORED_VIEW_NAMES) {
                if (TextUtils.equals(viewName1, viewName)) {
                    return;
                }
            }
        }
        // The view is reported as module UIManagerCreateView with the view name as API, so the
        // bridge switch checked in reportApiCall must also be on.
        reportApiCall(COMPONENT_CATEGORY, "UIManagerCreateView", viewName, reactApplicationContext, null);
    }

    /**
     * 异步上报view创建
     * @param viewName component name
     * @param contextRef 用于获取容器名称，和instance
     */
    public static void reportCreateViewAsync(final String viewName, final WeakReference<ReactApplicationContext> contextRef) {

        // The bridge switch is checked on the calling thread, so no work is queued when reporting
        // is off; the view report itself runs on the monitor thread.
        if (!MRNBridgeHornConfig.INSTANCE.isReportEnabled()) {
            return;
        }

        MRNMonitorThreadService.execute(new Runnable() {
            @Override
            public void run() {
                // The context is held weakly; if it has been collected before the task runs, the
                // view is silently not reported.
                if (contextRef != null && contextRef.get() != null) {
                    reportCreateView(contextRef.get(), viewName);
                }
            }
        });
    }

    /**
     设置bridge的listener，MSI，和其他module等的调用
     */
    static void setBridgeAndEventListener() {
        // With the bridge switch off, neither listener is handed to BridgeInvokeManager, so bridge
        // calls and device events are not reported and app BridgeApiListeners get nothing through
        // this path.
        if (!MRNBridgeHornConfig.INSTANCE.isReportEnabled()) {
            FLog.i("[MRNBridgeInvokeMonitor@setBridgeAndEventListener", "report is disable ");
            return;
        }
        BridgeInvokeManager.e(bridgeInvokeListener);
        BridgeInvokeManager.f(onCallFunctionListener);
    }

    /**
     设置创建view的listener
     */
    static void setCreateViewListener() {
        // Gated by a separate feature switch, so view-creation listening can be on while bridge
        // reporting is off.
        if (!MRNFeatureHornConfig.INSTANCE.isCreateViewListenerEnabled()) {
            FLog.i("[MRNBridgeInvokeMonitor@setCreateViewListener", "setCreateViewListener is disable ");
            return;
        }
        BridgeInvokeManager.g(uiManagerListener);
    }

    /**
     * Each registration is gated by its own switch, so one being off does not stop the other.
     */
    public static void registerListeners() {
        // 上报创建view
        setCreateViewListener();
        // 上报bridge调用
        setBridgeAndEventListener();
    }

    public static void addBridgeApiListener(BridgeApiListener listener) {
        // Null and already-present listeners are ignored, so a listener added twice is still
        // called only once per event.
        if (listener != null && !apiListeners.contains(listener)) {
            apiListeners.add(listener);
        }
    }

    public static void addUIManagerListener(BridgeInvokeManager.UIManagerListener listener) {
        if (listener != null && !uiManagerListeners.contains(listener)) {
            uiManagerListeners.add(listener);
        }
    }

    /**
     * Empty names and the fixed ignore list are rejected before the remote per-module rule is
     * consulted.
     */
    private static boolean shouldReportModule(String moduleName) {
        if (TextUtils.isEmpty(moduleName)) {
            return false;
        }
        for (String name : IGNORED_MODULE_NAMES) {
            if (TextUtils.equals(name, moduleName)) {
                return false;
            }
        }

        return MRNBridgeHornConfig.INSTANCE.shouldReportModule(moduleName);
    }

    /**
     * Filters MSI method names only: an empty name or reportMSIMetrics is not reported.
     */
    private static boolean isReportableMethod(String methodName) {
        if (TextUtils.isEmpty(methodName)) {
            return false;
        }
        if (EXCLUDED_MSI_METHODS != null) {
            for (String name : EXCLUDED_MSI_METHODS) {
                if (TextUtils.equals(name, methodName)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     清除bundle缓存的上报数据

     @param bundleName bundle name
     */
    public static void clearBundleReportCache(String bundleName) {
        if (reportedApisByBundle == null) {
            return;
        }
        if (TextUtils.isEmpty(bundleName)) {
            return;
        }
        // Dropping the bundle's entry lets each API of that bundle be reported once again by the
        // once-per-bundle stream.
        if (reportedApisByBundle.containsKey(bundleName)) {
            reportedApisByBundle.remove(bundleName);
        }
    }

    /**
     上报api调用的通用方法

     @param type 上报type字段，如api、component
     @param moduleName 模块名称，NativeModule名称或view名称
     @param apiName api名称，模块的方法名称或view名称
     @param args args，暂未使用
     */
    public static void reportApiCall(String type, String moduleName, String apiName, ReactApplicationContext reactApplicationContext, Object[] args) {
        // Skipped when the bridge switch is off; if no instance is found for the context,
        // buildAndReportApi stops the report.
        if (!MRNBridgeHornConfig.INSTANCE.isReportEnabled()) {
            return;
        }
        // 查找instance对象
        MRNInstance instance = MRNEngineUtils.findApplicationInstance(reactApplicationContext);
        // Scope is the empty string for plain bridge and view reports.
        buildAndReportApi(type, moduleName, apiName, "", instance, args);
    }

    /**
     * 异步上报
     */
    public static void reportMsiApi(final String apiName, final String scope, final WeakReference<ReactApplicationContext> contextRef) {
        // Checked on the caller thread; the method filter and instance lookup run on the monitor
        // thread.
        if (!MRNBridgeHornConfig.INSTANCE.isReportEnabled()) {
            return;
        }
        MRNMonitorThreadService.execute(new Runnable() {
            @Override
            public void run() {
                if (isReportableMethod(apiName)) {
                    // A collected context means the instance cannot be found, so the call is
                    // dropped.
                    if (contextRef == null || contextRef.get() == null) {
                        return;
                    }
                    // 查找instance对象
                    MRNInstance instance = MRNEngineUtils.findApplicationInstance(contextRef.get());
                    // MSI calls are reported under the fixed module name MSIModule, with the
                    // caller's scope.
                    buildAndReportApi(API_CATEGORY, "MSIModule", apiName, scope, instance, null);
                }
            }
        });
    }

    /**
     * 上报api调用的通用方法
     * @param type api category
     * @param moduleName 模块名称
     * @param scope 类别
     * @param apiName 方法名称
     */
    private static void buildAndReportApi(String type, String moduleName, String apiName, String scope, MRNInstance instance, Object[] args) {
        // Without an instance there is no bundle to attribute the call to, so nothing is reported.
        if (instance == null) {
            return;
        }
        String bundleName = null;
        String bundleVersion = null;
        MRNBundle bundle = instance.bundle;
        String componentName = instance.componentName;
        // Bundle name and version come from the loaded bundle when there is one; otherwise only
        // instance.bundleName is known and the version stays null.
        if (bundle != null) {
            bundleName = bundle.name;
            bundleVersion = bundle.version;
        } else {
            bundleName = instance.bundleName;
        }

        MRNApiReportData reportData = new MRNApiReportData();
        reportData.type = type;
        reportData.moduleName = moduleName;
        reportData.apiName = apiName;
        reportData.bundleName = bundleName;
        reportData.bundleVersion = bundleVersion;
        reportData.from = "mrn";
        reportData.scope = scope;
        reportData.args = args;
        reportData.componentName = componentName;

        dispatchReport(reportData);
    }

    /**
     * KNB calls come with bundle data from the caller, so no instance lookup is done and component
     * name and scope stay null. The same module filter as for bridge calls applies.
     */
    public static void reportKnbApi(String type, String moduleName, String apiName, String bundleName, String bundleVersion) {
        if (!MRNBridgeHornConfig.INSTANCE.isReportEnabled()) {
            return;
        }
        if (shouldReportModule(moduleName)) {
            MRNApiReportData reportData = new MRNApiReportData();
            reportData.type = type;
            reportData.from = "knb";
            reportData.moduleName = moduleName;
            reportData.apiName = apiName;
            reportData.bundleName = bundleName;
            reportData.bundleVersion = bundleVersion;
            dispatchReport(reportData);
        }
    }

    private static void dispatchReport(final MRNApiReportData data) {
        if (data == null) {
            return;
        }
        // A Horn switch picks whether sampling and the Babel calls run on the monitor thread or on
        // the caller's thread.
        if (MRNBridgeHornConfig.INSTANCE.isEnablePostOtherThread()) {
            MRNMonitorThreadService.execute(new Runnable() {
                @Override
                public void run() {
                    reportApiData(data);
                }
            });
        } else {
            reportApiData(data);
        }
    }

    /**
     * For example, module MSIModule with API getLocation gives "MSIModule.getLocation", and an
     * empty or null module gives the API name alone. This combined key is used for filters, sample
     * rates and deduplication.
     */
    static String formatApiName(String moduleName, String apiName) {
        return !TextUtils.isEmpty(moduleName) ?
                String.format("%s.%s", moduleName, apiName) : apiName;
    }

    // onCallFunctionListener中使用
    private static void reportEvent(String type, String moduleName, String apiName, CatalystInstance catalystInstance) {
        // Uses the same bridge switch as the other entry points; the MRNInstance comes from
        // findMRNInstance.
        if (!MRNBridgeHornConfig.INSTANCE.isReportEnabled()) {
            return;
        }
        // 查找instance对象
        MRNInstance instance = findMRNInstance(catalystInstance);

        buildAndReportApi(type, moduleName, apiName, "", instance, null);
    }

    /**
     * Decides two independent streams for one call and posts a Babel log for each one that passes.
     * The bundle stream reports an API once per bundle, sampled by getBundleSampleRate; the
     * general stream samples every call by getBridgeSampleRate. Both share one params map, with
     * $sr set to the rate used. Any Throwable is logged at verbose level and dropped.
     */
    static void reportApiData(MRNApiReportData reportData) {
        try {
            String moduleApi = formatApiName(reportData.moduleName, reportData.apiName);
            // Returns only when both the general switch and the once-per-bundle switch are off.
            if (!MRNBridgeHornConfig.INSTANCE.isReportEnabled() && !MRNBridgeHornConfig.INSTANCE.isBridgeReportOnce()) {
                return;
            }
            // A per-API rule can drop a call before any sampling.
            if (!MRNBridgeHornConfig.INSTANCE.shouldReportApi(moduleApi)) {
                return;
            }
            int bundleSampleRate = 1;
            boolean reportBundle = MRNBridgeHornConfig.INSTANCE.isBridgeReportOnce();
            if (reportBundle) {
                // 上报一次的逻辑
                if (TextUtils.isEmpty(reportData.bundleName)) {
                    reportBundle = false;
                }
                if (reportBundle) {
                    // 查找bundle是否上报过
                    if (TextUtils.isEmpty(moduleApi)) {
                        reportBundle = false;
                    }
                    if (reportBundle) {
                        Map<String, Boolean> reportedApis = reportedApisByBundle.get(reportData.bundleName);
                        if (reportedApis != null && reportedApis.containsKey(moduleApi)) {
                            reportBundle = false;
                        }
                    }
                }
                if (reportBundle) {
                    // 根据采样率判断是否上报
                    bundleSampleRate = MRNBridgeHornConfig.INSTANCE.getBundleSampleRate(moduleApi);
                    // A non-positive rate becomes 1. Since nextInt(1) is always 0, which equals 1
                    // - 1, the first call of each API per bundle is then always reported.
                    if (bundleSampleRate <= 0) {
                        bundleSampleRate = 1;
                    }
                    // nextInt(n) returns 0 to n-1 and only n-1 passes, so each call passes with
                    // chance 1/n; for example, n = 10 passes about one call in ten. A call that
                    // fails the draw is not recorded, so later calls of that API get another draw.
                    if (random.nextInt(bundleSampleRate) != bundleSampleRate - 1) {
                        reportBundle = false;
                    }
                }
            }

            int sampleRate = DEFAULT_SAMPLE_RATE;
            boolean report = MRNBridgeHornConfig.INSTANCE.isReportEnabled();
            if (report) {
                // 上报所有
                sampleRate = MRNBridgeHornConfig.INSTANCE.getBridgeSampleRate(moduleApi);
                // A non-positive rate falls back to DEFAULT_SAMPLE_RATE, not to 1 as in the bundle
                // stream.
                if (sampleRate <= 0) {
                    sampleRate = DEFAULT_SAMPLE_RATE;
                }
                // Same draw as the bundle stream; with the default 100000, a call passes about
                // once in 100000 and $sr becomes 0.00001.
                if (random.nextInt(sampleRate) != sampleRate - 1) {
                    report = false;
                }
            }

            if (!reportBundle && !report) {
                return;
            }

            Map<String, Object> params = MRNDashboard.createCommonTags();

            params.put("type", reportData.type);
            params.put("module_name", reportData.moduleName);
            params.put("name", reportData.apiName);
            // biz is added only when a bundle name exists and MRNBundleUtils derives a non-empty
            // name from it.
            if (!TextUtils.isEmpty(reportData.bundleName)) {
                params.put("bundle_name", reportData.bundleName);
                String bizName = MRNBundleUtils.getBizName(reportData.bundleName);
                if (!TextUtils.isEmpty(bizName)) {
                    params.put("biz", bizName);
                }
            }
            params.put("from", reportData.from);
            if (!TextUtils.isEmpty(reportData.bundleVersion)) {
                params.put("bundle_version", reportData.bundleVersion);
            }
            params.put("scope", reportData.scope);
            if (!TextUtils.isEmpty(reportData.componentName)) {
                params.put("component_name", reportData.componentName);
            }
            // The API is recorded only after it passes the draw, so the record marks calls that
            // were actually reported.
            if (reportBundle) {
                // 已上报api，记录下来
                Map<String, Boolean> reportedApis;
                // The lock makes looking up, creating and storing a bundle's inner map one step,
                // so two threads cannot each store a fresh map and lose one's entries. The inner
                // map is concurrent, so the put after the lock needs no lock.
                synchronized (reportedApisByBundle) {
                    reportedApis = reportedApisByBundle.get(reportData.bundleName);
                    if (reportedApis == null) {
                        reportedApis = new ConcurrentHashMap<>();
                        reportedApisByBundle.put(reportData.bundleName, reportedApis);
                    }
                }
                reportedApis.put(moduleApi, true);

                // $sr is the inverse of the rate: rate 1 gives 1.0 and rate 4 gives 0.25.
                float sr = 1.0f / (float) bundleSampleRate;
                params.put("$sr", sr);

                Babel.report(new Log.Builder("")
                        .tag("MRNBridgeReportForBundle")
                        .optional(params)
                        .reportChannel("prism-report-mrn")
                        .value(0L)
                        .lv4LocalStatus(true)
                        .build());
            }

            if (report) {
                float sr = 1.0f / (float) sampleRate;
                // $sr is overwritten with the general rate before this log is built.
                params.put("$sr", sr);
                Babel.report(new Log.Builder("")
                        .tag("MRNBridgeReport")
                        .optional(params)
                        .reportChannel("prism-report-mrn")
                        .value(0L)
                        .lv4LocalStatus(true)
                        .build());
            }
        } catch (Throwable throwable) {
            FLog.v("MRNBridgeInvokeMonitor", "report bridge call info error", throwable);
        }
    }

    /**
     * 是否是需要上报的方法
     */
    private static boolean isTrackedMethod(String methodName) {

        if (TextUtils.isEmpty(methodName)) {
            return false;
        }
        // A non-empty remote list replaces the defaults entirely, so a default method missing from
        // it is not tracked.
        List<String> apiList = MRNBridgeHornConfig.INSTANCE.getReportParamsApiList();
        if (apiList != null && apiList.size() > 0) {
            return apiList.contains(methodName);
        }

        // Names are compared as module.method keys.
        for (String tmpMethod : DEFAULT_TRACKED_METHODS) {
            if (TextUtils.equals(methodName, tmpMethod)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 通过catalystInstance找到对应的MRNInstance对象
     */
    public static MRNInstance findMRNInstance(CatalystInstance catalystInstance) {
        // Instances are matched by the identity of their current context's CatalystInstance; an
        // instance with no manager or no current context cannot match.
        if (catalystInstance == null) {
            return null;
        }

        try {
            List<MRNInstance> list = MRNInstanceManager.getInstance().getInstances();
            for (MRNInstance currentInstance : list) {
                if (currentInstance != null) {
                    if (currentInstance.getReactInstanceManager() != null && currentInstance.getReactInstanceManager().getCurrentReactContext() != null
                            && currentInstance.getReactInstanceManager().getCurrentReactContext().getCatalystInstance() == catalystInstance) {
                        return currentInstance;
                    }
                }
            }
        } catch (Exception e) {
            // Any error during the scan is printed and the method returns null, which stops the
            // report.
            e.printStackTrace();
        }
        return null;
    }

    public static void removeBridgeApiListener(BridgeApiListener listener) {
        // Removing a listener that is not present does nothing.
        if (listener != null && apiListeners.contains(listener)) {
            apiListeners.remove(listener);
        }
    }

    public static void removeUIManagerListener(BridgeInvokeManager.UIManagerListener listener) {
        if (listener != null && uiManagerListeners.contains(listener)) {
            uiManagerListeners.remove(listener);
        }
    }

    /**
     * 上报Activity被关联的情况
     */
    public static void reportActivityExtend(Activity activity, String bundleName) {
        // Exact class check: a plain MRNBaseActivity is not reported, while subclasses and other
        // activities are reported as native type "0" with their own class name.
        if (activity == null || activity.getClass() == MRNBaseActivity.class) {
            return;
        }

        reportContainerExtend(EXTEND_TYPE_NATIVE, activity.getClass().getCanonicalName(), bundleName);
    }

    private static void reportContainerExtend(String type, String parentContainer, String bundleName) {
        // Container reports have their own switch and are neither sampled nor deduplicated, so
        // each call posts one MRNContainerExtendReport log.
        if (!MRNBridgeHornConfig.INSTANCE.isReportForContainerEnabled()) {
            return;
        }

        Map<String, Object> params = MRNDashboard.createCommonTags();
        params.put("extend_type", type);
        params.put("parent_container", parentContainer);
        params.put("bundle_name", bundleName);

        Babel.report(new Log.Builder("")
                .tag("MRNContainerExtendReport")
                .optional(params)
                .reportChannel("prism-report-mrn")
                .value(0L)
                .lv4LocalStatus(true)
                .build());
    }
}
