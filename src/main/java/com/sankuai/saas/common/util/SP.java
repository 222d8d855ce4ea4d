/*
 * Wraps CIPStorageCenter as a key-value store named by STORAGE_NAME, with typed getters and
 * setters keyed by string. Every method first returns the default, or does nothing, when the
 * Context is null, then fetches the storage instance by name and mode; mode 1 is used everywhere
 * except getBooleanMode2. Most typed getters return the default when reading the key throws
 * ClassCastException because the stored value has another type. Doubles are stored as their raw
 * 64-bit pattern in a long, and objects as Gson JSON strings, so each must be read back with its
 * matching getter.
 */
package com.sankuai.saas.common.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.cipstorage.CIPStorageCenter;

import java.util.Set;

public class SP {
    
    public static final String STORAGE_NAME = "saas";
    
    public static boolean getBoolean(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        try {
            return storage.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    /**
     * Passes mode 2 where every other method here, including putBoolean, passes 1.
     */
    public static boolean getBooleanMode2(Context context, String key, boolean defValue) {
        if (context == null) {
            return defValue;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(
                context,
                STORAGE_NAME,
                2
        );
        try {
            return storage.getBoolean(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    public static double getDouble(final Context context, final String key, final double defValue) {
        if (context == null) {
            return defValue;
        }
        CIPStorageCenter center = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        try {
            // The default goes through its bit pattern and back, so an absent key returns defValue
            // unchanged. A key written with putLong is read as a double bit pattern instead: a
            // stored 1L comes back as Double.MIN_VALUE.
            return Double.longBitsToDouble(center.getLong(key, Double.doubleToLongBits(defValue)));
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    public static float getFloat(Context context, String key, float defValue) {
        if (context == null) {
            return defValue;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        try {
            return storage.getFloat(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    public static int getInt(Context context, String key, int defValue) {
        if (context == null) {
            return defValue;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        try {
            return storage.getInteger(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    public static long getLong(Context context, String key, long defValue) {
        if (context == null) {
            return defValue;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        try {
            return storage.getLong(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    /**
     * Returns null for a null context, an absent or empty string, or JSON that Gson cannot map to
     * clazz; there is no default parameter.
     */
    public static <T> T getObject(Context context, String key, Class<T> clazz) {
        if (context == null) {
            return null;
        }
        CIPStorageCenter center = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        if (center == null) {
            return null;
        }
        String objStr = center.getString(key, null);
        if (TextUtils.isEmpty(objStr)) {
            return null;
        } else {
            try {
                // No type information is stored with the JSON, so clazz alone decides what the
                // string is mapped to.
                return new Gson().fromJson(objStr, clazz);
            } catch (Exception e) {
                return null;
            }
        }
    }
    
    /**
     * A null Context returns defaultValues, but an unsupported type returns null rather than the
     * default.
     */
    public static Object getValueByType(
            Context context, String key, Class typeClass, Object defaultValues) {
        if (context == null) {
            return defaultValues;
        }
        
        // Only the five java.lang wrapper names below match: java.lang.Integer becomes "Integer",
        // while int.class (name "int") or any class outside java.lang maps to the empty string,
        // falls to default and leaves values null.
        Object values = null;
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        
        // 去掉 "java.lang." 前缀后按类型名读取
        switch (typeClass.getName().startsWith("java.lang.") ? typeClass.getName().substring(10) : "") {
            case "Boolean":
                values = storage.getBoolean(key, (Boolean) defaultValues);
                break;
            case "Float":
                // Casting Object to float unboxes through Float, so defaultValues must be exactly
                // the matching wrapper type: a Double default throws ClassCastException and a null
                // one throws NullPointerException. Unlike the typed getters, nothing here catches
                // these.
                values = storage.getFloat(key, (float) defaultValues);
                break;
            case "Long":
                values = storage.getLong(key, (long) defaultValues);
                break;
            case "Integer":
                values = storage.getInteger(key, (int) defaultValues);
                break;
            case "String":
                values = storage.getString(key, (String) defaultValues);
                break;
            default:
                break;
        }
        return values;
    }
    
    public static String getString(Context context, String key, String defValue) {
        if (context == null) {
            return defValue;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        try {
            return storage.getString(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    public static Set<String> getStringSet(
            Context context, String key, Set<String> defValue) {
        if (context == null) {
            return defValue;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        try {
            return storage.getStringSet(key, defValue);
        } catch (ClassCastException e) {
            return defValue;
        }
    }
    
    public static boolean contains(Context context, String key) {
        if (context == null) {
            return false;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        return storage.isExist(key);
    }
    
    public static void putBoolean(Context context, String key, boolean value) {
        if (context == null) {
            return;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.setBoolean(key, value);
    }
    
    public static void putDouble(final Context context, final String key, final double value) {
        if (context == null) {
            return;
        }
        CIPStorageCenter center = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        // Stored as raw IEEE 754 bits, so getDouble restores the exact value, including NaN and
        // negative zero.
        center.setLong(key, Double.doubleToLongBits(value));
    }
    
    public static void putFloat(Context context, String key, float value) {
        if (context == null) {
            return;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.setFloat(key, value);
    }
    
    public static void putInt(Context context, String key, int value) {
        if (context == null) {
            return;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.setInteger(key, value);
    }
    
    public static void putLong(Context context, String key, long value) {
        if (context == null) {
            return;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.setLong(key, value);
    }
    
    public static <T> void putObject(Context context, String key, T object) {
        if (context == null) {
            return;
        }
        CIPStorageCenter center = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        // Only the JSON text is stored, without the runtime class; reading it back with getObject
        // requires passing the class.
        String objectStr = new Gson().toJson(object);
        if (!TextUtils.isEmpty(objectStr)) {
            center.setString(key, objectStr);
        }
    }
    
    public static void putStringInProcess(
            Context context, String key, String value, String processName) {
        if (context == null) {
            return;
        }
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.setString(key, value);
    }
    
    public static void putValue(Context context, String key, Object value) {
        // Double is routed to putDouble before the null-context check so it is stored as its bit
        // pattern and can be read by getDouble; putDouble makes its own null check.
        if (value instanceof Double) {
            putDouble(context, key, (double) value);
            return;
        }
        if (context == null) {
            return;
        }
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        if (value instanceof Boolean) {
            storage.setBoolean(key, (boolean) value);
        } else if (value instanceof Float) {
            storage.setFloat(key, (float) value);
        } else if (value instanceof Integer) {
            storage.setInteger(key, (int) value);
        } else if (value instanceof Long) {
            storage.setLong(key, (long) value);
        } else if (value instanceof String) {
            // A value of any other type, including null, is ignored without an error.
            storage.setString(key, (String) value);
        }
    }
    
    public static void putString(Context context, String key, String value) {
        if (context == null) {
            return;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.setString(key, value);
    }
    
    public static void putStringSet(Context context, String key, Set<String> value) {
        if (context == null) {
            return;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.setStringSet(key, value);
    }
    
    public static void remove(Context context, String key) {
        if (context == null) {
            return;
        }
        
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STORAGE_NAME, 1);
        storage.remove(key);
    }
}
