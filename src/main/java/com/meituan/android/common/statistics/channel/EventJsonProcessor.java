package com.meituan.android.common.statistics.channel;

import com.meituan.android.common.statistics.cat.CatLabReporter;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * JSON processor for statistics events.
 * 
 * Drops NaN/Infinite values from val_lab (recursively through nested objects)
 * and copies all other fields unchanged.
 * 
 * Usage:
 * JSONObject processed = EventJsonProcessor.getInstance().processEventJson(jsonObject);
 */
public final class EventJsonProcessor {
    
    // Static inner class for thread-safe singleton (Holder pattern)
    private static final class InstanceHolder {
        static EventJsonProcessor instance = new EventJsonProcessor();
    }
    
    // Private constructor to prevent instantiation
    private EventJsonProcessor() {
    }
    
    // Method to get the singleton instance
    public static EventJsonProcessor getInstance() {
        return InstanceHolder.instance;
    }
    
    // 无效数字值的key数组，在每次转换前重新初始化
    private JSONArray mLabInvaildNumKeyList;

    /**
     * Process event JSON object - NaN/Infinite values inside val_lab are dropped
     * 
     * @param jsonObj event JSON object
     * @return processed JSONObject
     */
    public final synchronized JSONObject processEventJson(JSONObject jsonObj) {
        // If any step throws, the fields copied so far are returned and the report is skipped.
        JSONObject finalJson = new JSONObject();
        // 初始化无效数字值的key数组
        mLabInvaildNumKeyList = new JSONArray();
        
        try {
            // 1. Process val_lab (multi-level recursive, no extra wrapper)
            JSONObject valLabJson = jsonObj.optJSONObject("val_lab");
            // A val_lab that is not a JSON object yields null here, and step 2 also skips that
            // key. Such a val_lab is therefore dropped from the output.
            if (null != valLabJson) {
                JSONObject processedValLab = sanitizeJson(valLabJson);
                finalJson.put("val_lab", processedValLab);
            }
            
            // 2. Copy all other fields (preserve nt, val_bid, nm, etc.)
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Skipping val_lab keeps the sanitized copy from being overwritten by the raw one.
                if (null != key && !key.equals("val_lab")) {
                    Object value = jsonObj.opt(key);
                    // opt returns null only for a missing key, so JSONObject.NULL values are still
                    // copied.
                    if (null != value) {
                        finalJson.put(key, value);
                    }
                }
            }
            
            // 3. 记录无效数字值埋点
            CatLabReporter.getInstance().reportInvalidNumKeys(
                finalJson.optString("nt"),
                finalJson.optString("val_cid"),
                finalJson.optString("val_bid"),
                mLabInvaildNumKeyList
            );
            
        } catch (Exception e) {
            // Silent failure - safe degradation
        }
        return finalJson;
    }
    
    /**
     * Remove NaN/Infinite values from the top level of a JSON object
     * 
     * @param jsonObj original JSON object
     * @return cleaned JSONObject
     */
    public static JSONObject removeNonFinite(JSONObject jsonObj) {
        // Checks only the top level. Nested objects and arrays are copied as they are, and dropped
        // keys are not recorded.
        if (null == jsonObj) {
            return null;
        }
        JSONObject finalJson = new JSONObject();
        try {
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (null == key) {
                    continue;
                }
                
                Object obj = jsonObj.opt(key);
                
                // Skip invalid values (NaN/Infinite)
                if (obj instanceof Double) {
                    Double doubleVal = (Double) obj;
                    // JSONObject.put rejects NaN and infinite numbers with an exception. Skipping
                    // them first keeps one bad value from ending the loop.
                    if (doubleVal.isNaN() || doubleVal.isInfinite()) {
                        continue;
                    }
                } else if (obj instanceof Float) {
                    Float floatVal = (Float) obj;
                    if (floatVal.isNaN() || floatVal.isInfinite()) {
                        continue;
                    }
                }
                
                finalJson.put(key, obj);
            }
        } catch (Exception e) {
            // Silent failure - safe degradation
        }
        return finalJson;
    }
    
    /**
     * Clean val_lab (multi-level nested structure)
     * Returns JSONObject without extra wrapper
     * 同时收集无效数字值的key
     * 
     * @param jsonObj val_lab JSON object
     * @return cleaned JSONObject
     */
    private JSONObject sanitizeJson(JSONObject jsonObj) {
        if (null == jsonObj) {
            return null;
        }
        JSONObject finalJson = new JSONObject();
        try {
            Iterator<String> keys = jsonObj.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Keys are recorded by name without their parent path. For example, a NaN "a" at
                // the top and one inside a nested object add "a" twice.
                Object obj = jsonObj.opt(key);
                
                // JSONArray values are not descended into and are copied through unchanged.
                if (obj instanceof JSONObject) {
                    // Recursive: nested JSON
                    finalJson.put(key, sanitizeJson((JSONObject) obj));
                } else if (obj instanceof Double) {
                    // 处理Double类型的无效值
                    Double doubleVal = (Double) obj;
                    if (doubleVal.isNaN() || doubleVal.isInfinite()) {
                        // 记录无效数字值的key
                        if (mLabInvaildNumKeyList != null) {
                            mLabInvaildNumKeyList.put(key);
                        }
                        continue;
                    }
                    finalJson.put(key, obj);
                } else if (obj instanceof Float) {
                    // 处理Float类型的无效值
                    Float floatVal = (Float) obj;
                    if (floatVal.isNaN() || floatVal.isInfinite()) {
                        // 记录无效数字值的key
                        if (mLabInvaildNumKeyList != null) {
                            mLabInvaildNumKeyList.put(key);
                        }
                        continue;
                    }
                    finalJson.put(key, obj);
                } else {
                    // 其他类型直接添加
                    finalJson.put(key, obj);
                }
            }
        } catch (Exception e) {
            // Silent failure - safe degradation
        }
        return finalJson;
    }
}
