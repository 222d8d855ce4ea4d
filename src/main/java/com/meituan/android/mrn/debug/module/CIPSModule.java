/*
 * Exposes a named key-value storage to JavaScript as the MRNCIPSModule React Native module. It
 * offers typed single-key getters and setters, batch operations over key arrays, whole-store reads
 * and clears, and a user-id update. Each storage call first turns the optional JS config map into
 * a ReactCIPStorageConfig, which yields a mode and one of four CIPStorageConfig presets. It then
 * takes a CIPStorageCenter for the name and mode from a per-module cache and delegates to it.
 * Setters and the other operations reject on empty arguments or exceptions, while the typed
 * getters resolve the caller's default instead, and the cache is emptied when the bridge instance
 * is destroyed.
 */
package com.meituan.android.mrn.debug.module;

import android.text.TextUtils;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableType;
import com.facebook.react.bridge.WritableArray;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.mrn.utils.ConversionUtil;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class CIPSModule extends ReactContextBaseJavaModule {
    /**
     * Parsed form of the optional JS storage config: the mode selects which CIPStorageCenter
     * instance is used, and the preset is passed along on every read, write, removal or clear.
     */
    private static class ReactCIPStorageConfig {
        /**
         * Read from "mode", or 1 when the key is absent or the whole map is null; it is joined
         * with the store name to form the cache key.
         */
        public final int storageMode;
        /**
         * One of four presets chosen from two flags, passed unchanged to every CIPStorageCenter
         * call made with this config.
         */
        public final CIPStorageConfig storageConfig;

        /**
         * isStorage defaults to true and isUserRelated to false, so a map holding only
         * isUserRelated: true yields BOTH, and a map holding only isStorage: false yields NEITHER.
         */
        ReactCIPStorageConfig(ReadableMap map) {
            // A null map gives mode 1 with the DEFAULT preset. An empty map instead falls through to the
            // flag defaults below and gets STORAGE_ONLY (which DEFAULT is today), so the two are not interchangeable.
            if(map == null){
                storageConfig = CIPStorageConfig.DEFAULT;
                storageMode = 1;
                return;
            }
            storageMode = map.hasKey("mode") ? map.getInt("mode") : 1;
            boolean isStorage = map.hasKey("isStorage") ? map.getBoolean("isStorage") : true;
            boolean isUserRelated = map.hasKey("isUserRelated") ? map.getBoolean("isUserRelated") : false;
            if (isStorage) {
                if (isUserRelated) {
                    storageConfig = CIPStorageConfig.BOTH;
                } else {
                    storageConfig = CIPStorageConfig.STORAGE_ONLY;
                }
            } else {
                if (isUserRelated) {
                    storageConfig = CIPStorageConfig.USER_ONLY;
                } else {
                    storageConfig = CIPStorageConfig.NEITHER;
                }
            }
        }
    }

    public static final String MODULE_NAME = "MRNCIPSModule";

    public CIPSModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Clearing on teardown means no cached storage center stays reachable through this module
     * after its bridge instance is gone.
     */
    @Override
    public void onCatalystInstanceDestroy() {
        super.onCatalystInstanceDestroy();
        mCache.clear();
    }

    /**
     * Storage centers keyed by name plus mode. As a WeakHashMap it may drop an entry once the key
     * string is no longer strongly referenced, in which case the next lookup simply calls
     * CIPStorageCenter.instance again.
     */
    private Map<String, CIPStorageCenter> mCache = new WeakHashMap<>();

    /**
     * Returns the cached center or creates and caches one. The key is plain concatenation, so name
     * "user" with mode 2 is stored under "user2".
     */
    private CIPStorageCenter getCIPStorageCenter(String name, int mode) {
        String key = name + mode;
        CIPStorageCenter cipStorageCenter = mCache.get(key);
        if (cipStorageCenter == null) {
            cipStorageCenter = CIPStorageCenter.instance(getReactApplicationContext(), name, mode);
            mCache.put(key, cipStorageCenter);
        }
        return cipStorageCenter;
    }

    @Override
    public String getName() {
        return MODULE_NAME;
    }

    @ReactMethod
    public void getAll(String name, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            final Map map = cipsCenter.getAll(cipStorageConfig.storageConfig);
            promise.resolve(Arguments.makeNativeMap(map));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void isExist(String name, String key, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            promise.resolve(cipsCenter.isExist(key, cipStorageConfig.storageConfig));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void batchIsExist(String name, ReadableArray keys, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || keys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            WritableArray writableArray = Arguments.createArray();
            List<Object> keyList = ConversionUtil.toList(keys);
            for (Object key : keyList) {
                // The null check comes first so toString is never called on a null element.
                boolean exist = key != null && cipsCenter.isExist(key.toString(), cipStorageConfig.storageConfig);
                writableArray.pushBoolean(exist);
            }
            promise.resolve(writableArray);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void batchRemove(String name, ReadableArray keys, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || keys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            WritableArray writableArray = Arguments.createArray();
            List<Object> keyList = ConversionUtil.toList(keys);
            for (Object key : keyList) {
                boolean remove = key != null && cipsCenter.remove(key.toString(), cipStorageConfig.storageConfig);
                writableArray.pushBoolean(remove);
            }
            promise.resolve(writableArray);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void batchGetValues(String name, ReadableArray keys, ReadableArray defaultValues, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || keys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);

            WritableArray result = Arguments.createArray();

            // A null defaultValues array counts as zero defaults, so every key takes the string
            // path without the array ever being dereferenced.
            int typeCount = defaultValues == null ? 0 : defaultValues.size();
            List<Object> keyList = ConversionUtil.toList(keys);
            for (int i = 0; i < keyList.size(); ++i) {
                Object key = keyList.get(i);
                if (key == null) {
                    // A null key still fills its slot with null so later results keep their
                    // positions relative to keys.
                    result.pushNull();
                }else {
                    String keyStr = key.toString();
                    // 有默认值类型的话先取默认值
                    if(typeCount == 0 || i >= typeCount){
                        result.pushString(cipsCenter.getString(keyStr, null, cipStorageConfig.storageConfig));
                        continue;
                    }
                    ReadableType type = defaultValues.getType(i);
                    switch (type) {
                        case Boolean: {
                            boolean value = cipsCenter.getBoolean(keyStr, defaultValues.getBoolean(i), cipStorageConfig.storageConfig);
                            result.pushBoolean(value);
                            break;
                        }
                        // The bridge has no separate int or long type, so every numeric default is
                        // read through getDouble and resolved as a double.
                        case Number: {
                            double value = cipsCenter.getDouble(keyStr, defaultValues.getDouble(i), cipStorageConfig.storageConfig);
                            result.pushDouble(value);
                            break;
                        }
                        case String: {
                            String value = cipsCenter.getString(keyStr, defaultValues.getString(i), cipStorageConfig.storageConfig);
                            result.pushString(value);
                            break;
                        }
                        // Null, Map or Array defaults are ignored, and the key is read as a string
                        // with a null default.
                        default:
                            result.pushString(cipsCenter.getString(keyStr, null, cipStorageConfig.storageConfig));
                            break;
                    }
                }
            }
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void batchSetValues(String name, ReadableArray keys, ReadableArray values, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || keys == null) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            WritableArray result = Arguments.createArray();
            int typeCount = values == null ? 0 : values.size();
            List<Object> keyList = ConversionUtil.toList(keys);
            for (int i = 0; i < keyList.size(); ++i) {
                Object key = keyList.get(i);
                if (key == null) {
                    // A null key is reported as true even though nothing is written, unlike
                    // batchIsExist and batchRemove, which report false for null keys.
                    result.pushBoolean(true);
                    continue;
                }
                String keyStr = key.toString();
                // keys和types元素一一对应，有类型的话用类型存，否则默认为String存
                if (typeCount == 0 || i >= typeCount){
                    // Keys past the end of values are written as a null string. For example, keys
                    // [a, b, c] with values [1] store a through setDouble as 1.0, and b and c
                    // through setString with null.
                    result.pushBoolean(cipsCenter.setString(keyStr, null, cipStorageConfig.storageConfig));
                    continue;
                }
                ReadableType type = values.getType(i);
                switch (type) {
                    case Null: {
                        result.pushBoolean(cipsCenter.setString(keyStr, null, cipStorageConfig.storageConfig));
                        break;
                    }
                    case Boolean: {
                        boolean ret = cipsCenter.setBoolean(keyStr, values.getBoolean(i), cipStorageConfig.storageConfig);
                        result.pushBoolean(ret);
                        break;
                    }
                    case Number: {
                        boolean ret = cipsCenter.setDouble(keyStr, values.getDouble(i), cipStorageConfig.storageConfig);
                        result.pushBoolean(ret);
                        break;
                    }
                    case String: {
                        boolean ret = cipsCenter.setString(keyStr, values.getString(i), cipStorageConfig.storageConfig);
                        result.pushBoolean(ret);
                        break;
                    }
                    // Map and Array values are not written, and false marks their slots.
                    default:
                        result.pushBoolean(false);
                        break;
                }
            }
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }


    @ReactMethod
    public void remove(String name, String key, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            promise.resolve(cipsCenter.remove(key, cipStorageConfig.storageConfig));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void clear(String name, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            promise.resolve(cipsCenter.clearByConfig(cipStorageConfig.storageConfig));
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void updateUserId(String userId, Promise promise) {
        if (TextUtils.isEmpty(userId)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }
        try {
            CIPStorageCenter.updateUserId(userId, getReactApplicationContext());
            promise.resolve(true);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setBoolean(String name, String key, boolean value, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            boolean result = cipsCenter.setBoolean(key, value, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getBoolean(String name, String key, boolean defaultValue, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            boolean result = cipsCenter.getBoolean(key, defaultValue, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setInteger(String name, String key, double value, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            boolean result = cipsCenter.setInteger(key, (int) value, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getInteger(String name, String key, double defaultValue, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            int result = cipsCenter.getInteger(key, (int) defaultValue, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setLong(String name, String key, double value, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            boolean result = cipsCenter.setLong(key, (long) value, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getLong(String name, String key, double defaultValue, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            long result = cipsCenter.getLong(key, (long) defaultValue, cipStorageConfig.storageConfig);
            // The stored long is widened to double because the bridge carries no long, so values
            // above 2^53 reach JS rounded.
            promise.resolve((double) result);
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setFloat(String name, String key, float value, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            boolean result = cipsCenter.setFloat(key, value, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getFloat(String name, String key, float defaultValue, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            float result = cipsCenter.getFloat(key, defaultValue, cipStorageConfig.storageConfig);
            // Going through String.valueOf gives the shortest decimal text for the float, so a
            // stored 0.1f resolves as 0.1 instead of the widened 0.10000000149011612.
            double re = new BigDecimal(String.valueOf(result)).doubleValue();
            promise.resolve(re);
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setDouble(String name, String key, double value, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            boolean result = cipsCenter.setDouble(key, value, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getDouble(String name, String key, double defaultValue, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            double result = cipsCenter.getDouble(key, defaultValue, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void setString(String name, String key, String value, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.reject("WRONG_ARGUMENT", "参数不能为空");
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            boolean result = cipsCenter.setString(key, value, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.reject(e);
            e.printStackTrace();
        }
    }

    @ReactMethod
    public void getString(String name, String key, String defaultValue, ReadableMap storageConfig, Promise promise) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(key)) {
            promise.resolve(defaultValue);
            return;
        }

        try {
            ReactCIPStorageConfig cipStorageConfig = new ReactCIPStorageConfig(storageConfig);
            CIPStorageCenter cipsCenter = getCIPStorageCenter(name, cipStorageConfig.storageMode);
            String result = cipsCenter.getString(key, defaultValue, cipStorageConfig.storageConfig);
            promise.resolve(result);
        } catch (Exception e) {
            promise.resolve(defaultValue);
            e.printStackTrace();
        }
    }
}
