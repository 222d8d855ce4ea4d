/*
 * Bridges the SDK's global parameter store, ParamsManager.INSTANCE, and a string-keyed map.
 * restoreParams reads each key and writes it through the store's IParamsUpdater; getParams reads
 * the store's IRequiredParams and copies fifteen values into a new map. Both directions share the
 * key constants below, so renaming one changes the map format for every caller.
 */
package com.meituan.epassport.base.mcsupport;

import com.meituan.epassport.base.IParamsUpdater;
import com.meituan.epassport.base.IRequiredParams;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class RequiredParamsAdapter implements IRequiredParamsAdapter {

    /**
     * Map keys; each names one entry of the map passed to restoreParams or returned by getParams.
     */
    private static final String APP_KEY_KEY = "appKey";
    private static final String APP_SECRET_KEY = "appSecret";
    private static final String APP_VERSION_KEY = "appVersion";
    private static final String SUB_BRAND_WAIMAI_APP_KEY_KEY = "subBrandWaiMaiAppKey";
    private static final String SUB_BRAND_WAIMAI_APP_SECRET_KEY = "subBrandWaiMaiAppSecret";
    private static final String BG_SOURCE_KEY = "bgSource";
    private static final String UUID_KEY = "uuid";
    private static final String FINGER_PRINT_KEY = "fingerPrint";
    private static final String PART_TYPE_KEY = "partType";
    private static final String PART_KEY_KEY = "partKey";
    private static final String LOG_DEBUG_KEY = "logDebug";
    private static final String BIZ_SERVICE_PHONE_KEY = "bizServicePhone";
    private static final String LANGUAGE_ENV_KEY = "languageEnv";
    private static final String INTER_CODE_ENV_KEY = "interCodeEnv";
    private static final String BIZ_LINE_KEY = "bizLine";


    @Override
    public void restoreParams(Map<String, Object> requiredParamsMap) {
        IParamsUpdater paramsUpdater = ParamsManager.INSTANCE.getUpdater();
        // Setters run in order, so a cast failure partway leaves earlier values applied and later
        // ones unchanged; the throwable is logged and not rethrown, so callers get no signal of
        // the partial restore.
        try {
            paramsUpdater.setBizName((String) requiredParamsMap.get(APP_KEY_KEY));
            paramsUpdater.setClientSecret((String) requiredParamsMap.get(APP_SECRET_KEY));
            paramsUpdater.setAppVersion((String) requiredParamsMap.get(APP_VERSION_KEY));
            paramsUpdater.setAccountName((String) requiredParamsMap.get(SUB_BRAND_WAIMAI_APP_KEY_KEY));
            paramsUpdater.setBizCode((String) requiredParamsMap.get(SUB_BRAND_WAIMAI_APP_SECRET_KEY));
            // bgSource and partType must be Integer and logDebug a Boolean; a value of another
            // type, such as a Long, throws ClassCastException at its cast.
            paramsUpdater.setPlatform((Integer) requiredParamsMap.get(BG_SOURCE_KEY));
            paramsUpdater.setDeviceUuid((String) requiredParamsMap.get(UUID_KEY));
            paramsUpdater.setDeviceToken((String) requiredParamsMap.get(FINGER_PRINT_KEY));
            paramsUpdater.setAppId((Integer) requiredParamsMap.get(PART_TYPE_KEY));
            paramsUpdater.setRegion((String) requiredParamsMap.get(PART_KEY_KEY));
            paramsUpdater.setDebugMode((Boolean) requiredParamsMap.get(LOG_DEBUG_KEY));
            paramsUpdater.setSessionId((String) requiredParamsMap.get(BIZ_SERVICE_PHONE_KEY));
            paramsUpdater.setLanguage((String) requiredParamsMap.get(LANGUAGE_ENV_KEY));
            paramsUpdater.setCountryCode((String) requiredParamsMap.get(INTER_CODE_ENV_KEY));
            paramsUpdater.setSecretKey((String) requiredParamsMap.get(BIZ_LINE_KEY));
        } catch (Throwable e) {
            LogUtils.logThrowable("RequiredParamsAdapter", e);
        }

    }

    @Override
    public Map<String, Object> getParams() {
        // Every key is always present in the result, even when the store returns null for it,
        // since each put runs unconditionally and HashMap accepts null values.
        IRequiredParams requiredParams = ParamsManager.INSTANCE.getParams();
        Map<String, Object> result = new HashMap<>();
        result.put(APP_KEY_KEY, requiredParams.getAppKey());
        result.put(APP_SECRET_KEY, requiredParams.getAppSecret());
        result.put(APP_VERSION_KEY, requiredParams.getAppVersion());
        result.put(SUB_BRAND_WAIMAI_APP_KEY_KEY, requiredParams.getSubBrandWaiMaiAppKey());
        result.put(SUB_BRAND_WAIMAI_APP_SECRET_KEY, requiredParams.getSubBrandWaiMaiAppSecret());
        result.put(BG_SOURCE_KEY, requiredParams.getBgSource());
        result.put(UUID_KEY, requiredParams.getUUID());
        result.put(FINGER_PRINT_KEY, requiredParams.getFingerPrint());
        result.put(PART_TYPE_KEY, requiredParams.getPartType());
        result.put(PART_KEY_KEY, requiredParams.getPartKey());
        // Stored under logDebug; restoreParams casts this same entry back to Boolean.
        result.put(LOG_DEBUG_KEY, requiredParams.isLogDebug());
        result.put(BIZ_SERVICE_PHONE_KEY, requiredParams.getBizServicePhone());
        result.put(LANGUAGE_ENV_KEY, requiredParams.getLanguageEnv());
        result.put(INTER_CODE_ENV_KEY, requiredParams.getInterCodeEnv());
        result.put(BIZ_LINE_KEY, requiredParams.getBizLine());
        // A new HashMap on each call, so adding or removing entries in it does not change
        // ParamsManager.
        return result;
    }
}
