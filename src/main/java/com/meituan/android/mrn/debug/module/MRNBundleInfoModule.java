/*
 * Turns the dashboard's metrics array into a map of strings for JavaScript, keyed by the first key
 * of each metric object. getMoreBundleInfo keeps only that first value, while
 * getMoreBundleInfoWithParam also lists the object's other fields under it. In both, metrics
 * sharing a key are joined into one string with a separator line, and any JSON or iteration error
 * rejects the promise.
 */
package com.meituan.android.mrn.debug.module;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.monitor.MRNDashboard;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class MRNBundleInfoModule extends ReactContextBaseJavaModule {
    public static final String MODULE_NAME = "MRNBundleInfoModule";

    public MRNBundleInfoModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }


    @ReactMethod
    public void getMoreBundleInfo(Promise promise) {
        try {
            JSONArray info = MRNDashboard.getInstance().getMetricsInfo();
            WritableMap writableMap = Arguments.createMap();

            // The key used is whatever keys() yields first; an empty object makes next() throw
            // NoSuchElementException, which rejects the promise.
            for (int i = 0; i < info.length(); i++) {
                JSONObject jsonObj = info.getJSONObject(i);
                String jsonKey = jsonObj.keys().next();

                // Example: entries {"fmp":120} and {"fmp":95} give fmp mapped to "120\n---\n95".
                if(writableMap.hasKey(jsonKey)) {
                    String tempValue = writableMap.getString(jsonKey);
                    tempValue += "\n---\n";
                    tempValue += jsonObj.get(jsonKey).toString();
                    writableMap.putString(jsonKey, tempValue);
                }else {
                    writableMap.putString(jsonKey, jsonObj.get(jsonKey).toString());
                }

            }
            promise.resolve(writableMap);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }

    }

    @ReactMethod
    public void getMoreBundleInfoWithParam(Promise promise) {
        try {

            JSONArray info = MRNDashboard.getInstance().getMetricsInfo();
            WritableMap writableMap = Arguments.createMap();
            for (int i = 0; i < info.length(); i++) {
                StringBuilder stringBuilder = new StringBuilder();
                JSONObject jsonObj = info.getJSONObject(i);
                Iterator<String> keys = jsonObj.keys();
                String jsonKey = keys.next();
                // The first value gets a fixed label and each further field follows on its own
                // line as "key: value"; {"fmp":120,"page":"home"} gives the label with 120, then
                // "page: home".
                stringBuilder.append("指标值: " + jsonObj.get(jsonKey));
                while(keys.hasNext()) {
                    String key = keys.next();
                    stringBuilder.append("\n" + key + ": " + jsonObj.get(key));
                }
                // Repeated keys are joined as above, but with a longer dashed separator.
                if(writableMap.hasKey(jsonKey)) {
                    String tempValue = writableMap.getString(jsonKey);
                    tempValue += "\n-----------\n";
                    tempValue = tempValue + stringBuilder.toString();
                    writableMap.putString(jsonKey, tempValue);
                }else {
                    writableMap.putString(jsonKey, stringBuilder.toString());
                }
            }
            promise.resolve(writableMap);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

}
