/*
 * Registers the bridge-report settings, each with a type and default, under one config name in
 * MRNFeatureConfigManager, and offers typed getters over them. Creating the singleton runs the
 * constructor, which builds one options object and registers every key with it. Each getter reads
 * the current value through MRNFeatureConfigManager.instance and casts it to the registered type.
 * The sampling getters combine a base rate with a per-name override map, and the filter checks
 * treat a missing list as reporting everything.
 */
package com.meituan.android.mrn.config.horn;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.utils.config.ConfigManager;
import com.meituan.android.mrn.utils.config.ConfigOptions;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class MRNBridgeHornConfig {

    /**
     * Every key below is registered under this one config name.
     */
    private static final String CONFIG_NAME = "mrn_bridge_report_config_android";
    private static final String SINGLE_BRIDGE_RATE_KEY = "singleBridgeRate";
    private static final String COMMON_BRIDGE_RATE_KEY = "commonBridgeRate";
    private static final String BRIDGE_SAMPLE_RATE_BASE_KEY = "bridgeSampleRateBase";
    private static final String SAMPLE_RATE_FOR_SPECIAL_API_KEY = "sampleRateForSpecialAPI";
    private static final String ENABLE_REPORT_KEY = "enableReport";
    private static final String API_FILTER_LIST_KEY = "apiFilterList";
    private static final String MODULE_FILTER_LIST_KEY = "moduleFilterList";
    private static final String REPORT_PARAMS_API_LIST_KEY = "reportParamsAPIList";
    private static final String SAMPLE_RATE_FOR_BUNDLE_KEY = "sampleRateForBundle";
    private static final String SAMPLE_RATE_FOR_API_KEY = "sampleRateForAPI";
    private static final String ENABLE_BRIDGE_REPORT_ONCE_KEY = "enableBridgeReportOnce";
    private static final String ENABLE_REPORT_FOR_CONTAINER_KEY = "enableReportForContainer";
    private static final String EVENT_SAMPLE_KEY = "eventSample";
    private static final String EVENT_SWITCH_KEY = "eventSwitch";
    private static final String EVENT_STORE_SIZE_KEY = "eventStoreSize";
    private static final String ENABLE_REPORT_MSI_API_KEY = "enableReportMsiApi";
    /**
     * Unlike the other keys, this one carries the class name as a prefix, and it is read by that
     * full string.
     */
    private static final String ENABLE_POST_OTHER_THREAD_KEY = "MRNBridgeHornConfig.enablePostOtherThread";

    // 定义单例
    public static MRNBridgeHornConfig INSTANCE = new MRNBridgeHornConfig();

    /**
     * Starts from ConfigManager's default options and changes only appSuffix and enabled.
     */
    private ConfigOptions getOptions() {
        ConfigOptions options = ConfigManager.createOptions();
        String appKey = AppProvider.getInstance().getAppName();
        // Only for the group app is appSuffix emptied; other apps keep the suffix that
        // createOptions sets.
        if (HornConstants.GROUP_APP_NAME.equals(appKey)) {
            options.appSuffix = "";
        }
        // 如果 MRN 支持 Horn 优化提供 boolean 值
        if (MRNCommonConfig.getInstance().isHornOptimizeEnabled()) {
            options.enabled = false;
        }
        return options;
    }

    private MRNBridgeHornConfig() {
        // One options object is shared by every registration, so all keys get the same suffix and
        // enabled setting.
        ConfigOptions options = getOptions();

        // singleBridgeRate - JSON Object
        Type singleRateType = new TypeToken<JsonObject>() {}.getType();
        // singleBridgeRate, the two rate maps and the three lists are registered with a null
        // default, which the getters below treat as absent.
        registerConfig(SINGLE_BRIDGE_RATE_KEY, singleRateType, null, "", options);

        // commonBridgeRate - Float
        registerConfig(COMMON_BRIDGE_RATE_KEY, float.class, 0F, "公共桥采样率", options);

        // enableReport - Boolean
        registerConfig(ENABLE_REPORT_KEY, boolean.class, false, "桥调用客户端上报开关", options);

        // bridgeSampleRateBase - Integer
        registerConfig(BRIDGE_SAMPLE_RATE_BASE_KEY, int.class, 100000, "桥调用客户端上报采样率", options);

        // sampleRateForSpecialAPI - Map<String, Integer>
        Type specialApiType = new TypeToken<Map<String, Integer>>() {}.getType();
        registerConfig(SAMPLE_RATE_FOR_SPECIAL_API_KEY, specialApiType, null, "采样上报时特殊API的采样率设置", options);

        // apiFilterList - String list
        Type apiFilterType = new TypeToken<List<String>>() {}.getType();
        registerConfig(API_FILTER_LIST_KEY, apiFilterType, null, "不上报的api列表", options);

        // moduleFilterList - String list
        Type moduleFilterType = new TypeToken<List<String>>() {}.getType();
        registerConfig(MODULE_FILTER_LIST_KEY, moduleFilterType, null, "不上报的Module列表", options);

        // reportParamsAPIList - String list
        Type reportParamsType = new TypeToken<List<String>>() {}.getType();
        registerConfig(REPORT_PARAMS_API_LIST_KEY, reportParamsType, null, "需要上报api调用参数的api列表", options);

        // sampleRateForBundle - Integer
        registerConfig(SAMPLE_RATE_FOR_BUNDLE_KEY, int.class, 1, "forBundle上报采样率", options);

        // sampleRateForAPI - Map<String, Integer>
        Type sampleRateForApiType = new TypeToken<Map<String, Integer>>() {}.getType();
        // This map is read by getBundleSampleRate and is looked up by bundle name.
        registerConfig(SAMPLE_RATE_FOR_API_KEY, sampleRateForApiType, null, "forAPI上报采样率", options);

        // enableBridgeReportOnce - Boolean
        registerConfig(ENABLE_BRIDGE_REPORT_ONCE_KEY, boolean.class, false, "首次调用必上报指标开关", options);

        // enableReportForContainer - Boolean
        registerConfig(ENABLE_REPORT_FOR_CONTAINER_KEY, boolean.class, false, "MRNContainerExtendReport指标上报开关", options);

        // eventSample - Integer
        registerConfig(EVENT_SAMPLE_KEY, int.class, 100000, "事件&存储key上报采样率", options);

        // eventSwitch - Boolean
        registerConfig(EVENT_SWITCH_KEY, boolean.class, true, "事件&存储key上报开关", options);

        // eventStoreSize - Integer
        registerConfig(EVENT_STORE_SIZE_KEY, int.class, 300, "事件&存储key缓存容量", options);

        // enableReportMsiApi - Boolean
        registerConfig(ENABLE_REPORT_MSI_API_KEY, boolean.class, true, "MSI桥注册拦截器，进行埋点开关", options);

        // MRNBridgeHornConfig.enablePostOtherThread - Boolean
        registerConfig(ENABLE_POST_OTHER_THREAD_KEY, boolean.class, false, "是否将上报前采样判断等逻辑放到统计异步线程中执行", options);
    }

    /**
     * With no filter list, every name is reported. Once a list exists, an empty or null name is
     * never reported and any listed name is skipped. Example: with list [a], "b" gives true, "a"
     * gives false and "" gives false.
     */
    public boolean shouldReportApi(String apiName) {
        List<String> filterList = (List<String>) MRNFeatureConfigManager.instance.getValue(API_FILTER_LIST_KEY);
        if (filterList != null) {
            if (TextUtils.isEmpty(apiName)) {
                return false;
            }
            return !filterList.contains(apiName);
        }
        return true;
    }

    public boolean shouldReportModule(String moduleName) {
        List<String> filterList = (List<String>) MRNFeatureConfigManager.instance.getValue(MODULE_FILTER_LIST_KEY);
        // Unlike shouldReportApi, a null or empty module name is reported whenever it is not in
        // the list.
        return filterList == null || !filterList.contains(moduleName);
    }

    /**
     * Starts from the base rate and uses a per-API override only when the name is non-empty,
     * present in the map and its rate is above zero. Example: with base 100000 and map {x: 500},
     * "x" gives 500 and "y" gives 100000; with {x: 0}, "x" also gives 100000.
     */
    public int getBridgeSampleRate(String apiName) {
        int sampleRate = (Integer) MRNFeatureConfigManager.instance.getValue(BRIDGE_SAMPLE_RATE_BASE_KEY);
        Map<String, Integer> sampleRateMap =
                (Map<String, Integer>) MRNFeatureConfigManager.instance.getValue(SAMPLE_RATE_FOR_SPECIAL_API_KEY);
        if (TextUtils.isEmpty(apiName) || sampleRateMap == null || !sampleRateMap.containsKey(apiName)) {
            return sampleRate;
        }
        Integer specificRate = sampleRateMap.get(apiName);
        // A null or non-positive override falls back to the base rate instead of turning sampling
        // off.
        if (specificRate != null && specificRate > 0) {
            return specificRate;
        }
        return sampleRate;
    }

    /**
     * Same rule as getBridgeSampleRate, with sampleRateForBundle (default 1) as the base and
     * overrides taken from the sampleRateForAPI map by bundle name. Example: with map {b: 10}, "b"
     * gives 10 and any other bundle gives 1.
     */
    public int getBundleSampleRate(String bundleName) {
        int sampleRate = (Integer) MRNFeatureConfigManager.instance.getValue(SAMPLE_RATE_FOR_BUNDLE_KEY);
        Map<String, Integer> sampleRateMap =
                (Map<String, Integer>) MRNFeatureConfigManager.instance.getValue(SAMPLE_RATE_FOR_API_KEY);
        if (TextUtils.isEmpty(bundleName) || sampleRateMap == null || !sampleRateMap.containsKey(bundleName)) {
            return sampleRate;
        }
        Integer specificRate = sampleRateMap.get(bundleName);
        if (specificRate != null && specificRate > 0) {
            return specificRate;
        }
        return sampleRate;
    }

    // 定义一个简单的 private helper 来简化注册操作
    private void registerConfig(String key, Type type, Object defaultValue, String comment, ConfigOptions options) {
        // Every key goes under CONFIG_NAME together with the shared options.
        MRNFeatureConfigManager.registerConfigWithOptions(key, type, defaultValue, CONFIG_NAME, comment, options);
    }

    public float getCommonBridgeRate() {
        // The cast expects the value to be stored as a Float, as registered.
        return (Float) MRNFeatureConfigManager.instance.getValue(COMMON_BRIDGE_RATE_KEY);
    }

    public boolean isEventSwitchOn() {
        // Event reporting defaults to on, while the main report switch enableReport defaults to
        // off.
        return (Boolean) MRNFeatureConfigManager.instance.getValue(EVENT_SWITCH_KEY);
    }

    public boolean isEnablePostOtherThread() {
        // Defaults to false, so the sampling checks before reporting stay on the caller's thread
        // unless this is turned on.
        return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_POST_OTHER_THREAD_KEY);
    }

    public boolean isReportEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_REPORT_KEY);
    }

    public boolean isBridgeReportOnce() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_BRIDGE_REPORT_ONCE_KEY);
    }

    public boolean isReportForContainerEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_REPORT_FOR_CONTAINER_KEY);
    }

    public boolean isReportMsiApiEnabled() {
        return (Boolean) MRNFeatureConfigManager.instance.getValue(ENABLE_REPORT_MSI_API_KEY);
    }

    public int getEventSample() {
        // Defaults to 100000, the same base as the bridge sample rate.
        return (Integer) MRNFeatureConfigManager.instance.getValue(EVENT_SAMPLE_KEY);
    }

    public int getEventStoreSize() {
        // Defaults to a capacity of 300.
        return (Integer) MRNFeatureConfigManager.instance.getValue(EVENT_STORE_SIZE_KEY);
    }

    public List<String> getReportParamsApiList() {
        // The registered default is null, so callers get null until a list is set.
        return (List<String>) MRNFeatureConfigManager.instance.getValue(REPORT_PARAMS_API_LIST_KEY);
    }

    public JsonObject getSingleBridgeRate() {
        // The registered default is null; any per-bridge rates come as a raw JsonObject.
        return (JsonObject) MRNFeatureConfigManager.instance.getValue(SINGLE_BRIDGE_RATE_KEY);
    }
}
