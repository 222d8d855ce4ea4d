/*
 * Fetches the remote navilocate configuration through HornProxy, keeps its log-switch part in a
 * private SharedPreferences file, and pushes it to the engine and the upload code. init registers
 * for updates. Each callback stores the relevant JSON, reads it back, normalizes it and hands it
 * to EngineInstance.updateCloudSwitch. It then passes the logger section to CloudData and checks
 * the log file size. initCacheData replays the last stored value the same way without waiting for
 * an update.
 */
package com.meituan.android.common.pos;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.meituan.android.common.pos.utils.RaptorUtil;
import com.meituan.sankuai.navisdk.shadow.proxy.HornProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.uploadfile.UploadFileControl;
import com.meituan.uploadfile.clouddata.CloudData;
import com.meituan.uploadfile.utils.BabelUtil;
import com.meituan.uploadfile.utils.LogS3;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigCenter {

    private final static String TAG = "ConfigCenter";

    private static final String configFileName = "location_config_center_file";

    private static SharedPreferences preferences = null;


    private static final String LOG_SWITCH_KEY = "log_switch";

    private static final String LOGGER_KEY = "logger";

    private static String cachedConfig = null;

    private static ApplicationInfo appInfo = null;
    
    /**
     * Opens the preferences once from the application context and reuses them, so a later context
     * matters only for the null check. A null context returns null and reports code 1 even when
     * the object already exists. An exception while opening reports code 2 and leaves the field
     * null, so the next call tries again.
     */
    public static SharedPreferences getPreferences(Context context) {
        if (null == context) {
            RaptorUtil.getInstance().reportSpError(1);
            return null;
        }
        if (null == preferences) {
            synchronized (ConfigCenter.class) {
                try {
                    if (null == preferences) {
                        preferences = context.getApplicationContext().getSharedPreferences(configFileName, Context.MODE_PRIVATE);
                    }
                } catch (Exception e) {
                    RaptorUtil.getInstance().reportSpError(2);
                }
            }
        }
        return preferences;
    }

    /**
     * Opens the preferences before registering so the callback can write to them; if that failed,
     * the callback reports code 3. Every call repeats the HornProxy registration.
     */
    public static synchronized void init(Context context) {
        LocateModeCache.getInstance().init(context);
        LocateModeCache.getInstance().reset();
        getPreferences(context);
        appInfo = ApplicationInfo.getInstance(context);
        LoganProxy.w("Shadow-MtNavi-ConfigCenter-- ConfigCenter#init, Horn注册请求参数-cityId:" + appInfo.getToken(), 3);
        LogS3.debug("-- ConfigCenter#init, Horn注册请求参数-cityId:" + appInfo.getToken());

        // Registration parameters: cityId, like the log lines above, carries getToken, and adcode
        // is whatever was set on ApplicationInfo before this call.
        HashMap<String, Object> param = new HashMap<>();
        param.put("locatenaviVersion", "5.7.200.1.4");
        param.put("packageName", appInfo.getPackageName());
        param.put("appVersion", appInfo.getVersionName());
        param.put("model", android.os.Build.MODEL);
        param.put("brand", android.os.Build.BRAND);
        param.put("osVersion", android.os.Build.VERSION.RELEASE);
        param.put("adcode", appInfo.getAdcode());
        // The class name is non-empty, so resolveChannel returns an empty string and googleChannel
        // is always sent empty.
        param.put("googleChannel", resolveChannel("com.meituan.android.base.BaseConfig", "channel"));
        param.put("cityId", appInfo.getToken());
        param.put("apkAbi", android.os.Build.CPU_ABI);

        HornProxy.register("navilocate", new HornProxy.HornProxyCallBack() {
            @Override
            public void onChanged(boolean b, String data) {
                // Any failure here, including invalid JSON, ends in the catch, which reports it with
                // code 301. The update is dropped and the previously applied config stays in effect.
                try {
                    LogS3.debug("horn data:" + data);
                    BabelUtil.getInstance(context);
                    BabelUtil.reportLog(301, "ConfigCenter::init::onChange", data);

                    // Parsing comes first, so text that is not valid JSON is rejected before
                    // anything is stored.
                    JSONObject jsonObject = new JSONObject(data);
                    if (preferences == null) {
                        RaptorUtil.getInstance().reportSpError(3);
                        return;
                    }
                    SharedPreferences.Editor editor = preferences.edit();
                    // A payload with a logger key is stored whole under log_switch. Otherwise only
                    // the log_switch value is stored. With neither key nothing is written, and the
                    // value stored earlier is applied again below.
                    if (jsonObject.has(LOGGER_KEY)) {
                        editor.putString(LOG_SWITCH_KEY, data);
                        editor.apply();
                    } else if (jsonObject.has(LOG_SWITCH_KEY)) {
                        String jsonStr = jsonObject.optString(LOG_SWITCH_KEY, "");
                        editor.putString(LOG_SWITCH_KEY, jsonStr);
                        editor.apply();
                    }

                    // getPreferences returns the same object edited above. apply updates it in
                    // memory at once, so the new value is read back here.
                    SharedPreferences sharedPreferences = getPreferences(context);
                    if (null == sharedPreferences) {
                        RaptorUtil.getInstance().reportSpError(4);
                        return;
                    }
                    // Normalization runs on the value read back, not on the stored one, so zeroed
                    // channels are never written to the file. Each later read follows the paused
                    // state at that moment.
                    cachedConfig = normalizeLogSwitch(sharedPreferences.getString(LOG_SWITCH_KEY, null));
                    if (!TextUtils.isEmpty(getCachedConfig())) {
                        EngineInstance.getInstance().updateCloudSwitch(getCachedConfig(), context);
                    }

                    if (!TextUtils.isEmpty(getCachedConfig())) {
                        // If the stored log_switch text has no logger key, optString gives
                        // CloudData an empty string.
                        jsonObject = new JSONObject(getCachedConfig());
                        String logger = jsonObject.optString(LOGGER_KEY, "");
                        CloudData.getInstance().updateConfig(logger);
                        UploadFileControl.getInstance().getLogFileManager().checkOversize();
                    }
                } catch (Throwable t) {
                    BabelUtil.getInstance(context);
                    BabelUtil.reportLog(301, "exception", "init onChanged " + t.getLocalizedMessage());
                }
            }
        }, param);
    }

    /**
     * Replays the stored log_switch value at startup without registering for updates. It reports
     * code 5 when the preferences cannot be opened, and code 301 on any exception, such as stored
     * text that is not JSON.
     */
    public static synchronized void initCacheData(Context context) {
        LocateModeCache.getInstance().init(context);
        LocateModeCache.getInstance().reset();

        try {
            SharedPreferences sharedPreferences = getPreferences(context);
            if (sharedPreferences == null) {
                RaptorUtil.getInstance().reportSpError(5);
                return;
            }

            cachedConfig = convertLoggerChannel(sharedPreferences.getString(LOG_SWITCH_KEY, null));
            if (!TextUtils.isEmpty(cachedConfig)) {
                EngineInstance.getInstance().updateCloudSwitch(cachedConfig, context);
            }

            if (!TextUtils.isEmpty(cachedConfig)) {
                JSONObject jsonObject = new JSONObject(cachedConfig);
                String logger = jsonObject.optString(LOGGER_KEY, "");
                CloudData.getInstance().updateConfig(logger);
                UploadFileControl.getInstance().getLogFileManager().checkOversize();
            }
        } catch (Exception e) {
            BabelUtil.getInstance(context);
            BabelUtil.reportLog(301, "exception", "initCacheData ");
        }
    }

    // isLocatingPaused 时把 logger 下各 tag 的 channel 全部改成 0，转换失败返回 null
    private static String convertLoggerChannel(String data) {
        // A missing logger or tagConfig leaves the data as it is. If a tag entry is not an object,
        // a NullPointerException is caught below and null is returned, so nothing is applied. Example:
        // {"logger":{"tagConfig":{"a":{"channel":2}}}} becomes
        // {"logger":{"tagConfig":{"a":{"channel":0}}}}.
        if (LocateController.getInstance().isLocatingPaused()) {
            if (!TextUtils.isEmpty(data)) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject loggerJson = jsonObject.optJSONObject(LOGGER_KEY);
                    JSONObject tagConfig = loggerJson == null ? null : loggerJson.optJSONObject("tagConfig");
                    JSONArray tags = tagConfig == null ? null : tagConfig.names();
                    for (int i = 0, size = tags == null ? 0 : tags.length(); i < size; i++) {
                        JSONObject tagItem = tagConfig.optJSONObject(tags.getString(i));
                        tagItem.put("channel", 0);
                    }
                    Log.e("","");
                    return jsonObject.toString();
                } catch (Exception e) {
                    BabelUtil.reportLog(300, "trans logger channel to 0 error ", e.getLocalizedMessage());
                    return null;
                }
            }
            // Null or empty data is returned unchanged, even while locating is paused.
            return data;
        } else {
            return data;
        }
    }

    /**
     * Last normalized config from either path; null until one of them has read a stored value, or
     * after normalization failed.
     */
    static String getCachedConfig() {
        return cachedConfig;
    }

    static String normalizeLogSwitch(String data) {
        return convertLoggerChannel(data);
    }

    // 类名非空时返回空串，否则返回 null
    private static String resolveChannel(String className, String methodName) {
        return null != className && !TextUtils.isEmpty(className) ? "" : null;
    }

}
