/*
 * React Native module registered as "naviSafety" that forwards navigation-safety commands to the
 * NaviSafetyManager singleton. JavaScript can set the cooldown configuration from a JSON string,
 * start safety navigation (only when the manager reports it as enabled) and stop it with an end
 * time. Each method settles the supplied promise, and configuration failures reject with code
 * "-1".
 */
package com.sankuai.saas.foundation.mrn.bridge;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.navi.safety.NaviSafetyManager;
import com.sankuai.saas.foundation.navi.safety.NaviSafetyReporter;

@ReactModule(name = NaviSafetyMRNModule.MODULE_NAME)
public class NaviSafetyMRNModule extends ReactContextBaseJavaModule {
    static final String MODULE_NAME = "naviSafety";
    private static final String CODE_INIT_FAILED = "-1";

    public NaviSafetyMRNModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Reads "configData" as a JSON string. A blank or missing value is rejected before anything is
     * reported.
     */
    @ReactMethod
    public void setNaviSafetyCooldownConfig(ReadableMap params, @Nullable Promise promise) {
        try {
            SafeReadableMap safeMap = new SafeReadableMap(params);
            String configValue = safeMap.getString("configData");
            SaLogger.debug(MODULE_NAME, "Config value:" + configValue);
            if (configValue == null || configValue.trim().isEmpty()) {
                promise.reject(CODE_INIT_FAILED, "导航安全配置为空");
                return;
            }
            // The event is reported before parsing, so an invalid JSON string is still reported
            // and then rejected in the catch with the parser's message.
            NaviSafetyReporter.reportEvent("set_navi_safety_config", "设置导航安全冷却配置", configValue);
            JSONObject config = JSON.parseObject(configValue);
            NaviSafetyManager naviSafetyManager = NaviSafetyManager.getInstance();
            naviSafetyManager.setNaviSafetyConfig(config);
            promise.resolve(Boolean.TRUE);
        } catch (Exception e) {
            // Exceptions from the manager while applying the config end in the same rejection as a
            // parse error.
            promise.reject(CODE_INIT_FAILED, "配置数据JSON格式错误: " + e.getMessage());
        }
    }

    @ReactMethod
    public void startNavigateSafety(@Nullable Promise promise) {
        NaviSafetyManager naviSafetyManager = NaviSafetyManager.getInstance();
        // The promise resolves with true whether or not safety navigation was enabled and started.
        if (naviSafetyManager.isEnableNavigationSafety()) {
            naviSafetyManager.startSafetyNavigate();
        }
        promise.resolve(Boolean.TRUE);
    }

    @ReactMethod
    public void stopNavigateSafety(ReadableMap params, @Nullable Promise promise) {
        SafeReadableMap safeMap = new SafeReadableMap(params);

        NaviSafetyManager naviSafetyManager = NaviSafetyManager.getInstance();
        // The end time is passed on as the string read from the map, without parsing.
        naviSafetyManager.stopSafetyNavigate(safeMap.getString("endTime"));
        promise.resolve(null);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }
}
