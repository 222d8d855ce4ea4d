// Stand-in for the React Native bridge: builds bridge maps and arrays from Java values.
package com.facebook.react.bridge;

import android.os.Bundle;

import java.lang.reflect.Array;
import java.util.List;
import java.util.Map;

public class Arguments {

    public static WritableMap createMap() {
        return new WritableNativeMap();
    }

    public static WritableArray createArray() {
        return new WritableNativeArray();
    }

    private static void addEntity(WritableNativeArray array, Object value) {
        if (value == null) {
            array.pushNull();
        } else if (value instanceof Boolean) {
            array.pushBoolean((Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            array.pushInt(((Number) value).intValue());
        } else if (value instanceof Number) {
            array.pushDouble(((Number) value).doubleValue());
        } else if (value instanceof String) {
            array.pushString((String) value);
        } else if (value instanceof ReadableArray || value instanceof ReadableMap) {
            array.mItems.add(value);
        } else if (value instanceof Map) {
            array.pushMap(makeNativeMap((Map<String, Object>) value));
        } else if (value instanceof List) {
            array.pushArray(makeNativeArray((List) value));
        } else if (value instanceof Bundle) {
            array.pushMap(makeNativeMap((Bundle) value));
        } else if (value.getClass().isArray()) {
            array.pushArray(makeNativeArray(value));
        } else {
            throw new IllegalArgumentException("Could not convert " + value.getClass());
        }
    }

    private static void putEntity(WritableNativeMap map, String key, Object value) {
        if (value == null) {
            map.putNull(key);
        } else if (value instanceof Boolean) {
            map.putBoolean(key, (Boolean) value);
        } else if (value instanceof Integer || value instanceof Short || value instanceof Byte) {
            map.putInt(key, ((Number) value).intValue());
        } else if (value instanceof Number) {
            map.putDouble(key, ((Number) value).doubleValue());
        } else if (value instanceof String) {
            map.putString(key, (String) value);
        } else if (value instanceof ReadableArray || value instanceof ReadableMap) {
            map.mEntries.put(key, value);
        } else if (value instanceof Map) {
            map.putMap(key, makeNativeMap((Map<String, Object>) value));
        } else if (value instanceof List) {
            map.putArray(key, makeNativeArray((List) value));
        } else if (value instanceof Bundle) {
            map.putMap(key, makeNativeMap((Bundle) value));
        } else if (value.getClass().isArray()) {
            map.putArray(key, makeNativeArray(value));
        } else {
            throw new IllegalArgumentException("Could not convert " + value.getClass());
        }
    }

    public static WritableNativeArray makeNativeArray(List objects) {
        WritableNativeArray nativeArray = new WritableNativeArray();
        if (objects == null) {
            return nativeArray;
        }
        for (Object elem : objects) {
            addEntity(nativeArray, elem);
        }
        return nativeArray;
    }

    public static <T> WritableNativeArray makeNativeArray(final Object objects) {
        WritableNativeArray nativeArray = new WritableNativeArray();
        if (objects == null) {
            return nativeArray;
        }
        if (objects instanceof List) {
            return makeNativeArray((List) objects);
        }
        if (!objects.getClass().isArray()) {
            throw new IllegalArgumentException("Expecting array, got " + objects.getClass());
        }
        int length = Array.getLength(objects);
        for (int i = 0; i < length; i++) {
            addEntity(nativeArray, Array.get(objects, i));
        }
        return nativeArray;
    }

    public static WritableNativeMap makeNativeMap(Map<String, Object> objects) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (objects == null) {
            return nativeMap;
        }
        for (Map.Entry<String, Object> entry : objects.entrySet()) {
            putEntity(nativeMap, entry.getKey(), entry.getValue());
        }
        return nativeMap;
    }

    /** The map as a bundle; nested maps become bundles and arrays become lists. */
    public static Bundle toBundle(ReadableMap readableMap) {
        if (readableMap == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        ReadableMapKeySetIterator it = readableMap.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            switch (readableMap.getType(key)) {
                case Null:
                    bundle.putString(key, null);
                    break;
                case Boolean:
                    bundle.putBoolean(key, readableMap.getBoolean(key));
                    break;
                case Number:
                    bundle.putDouble(key, readableMap.getDouble(key));
                    break;
                case String:
                    bundle.putString(key, readableMap.getString(key));
                    break;
                case Map:
                    bundle.putBundle(key, toBundle(readableMap.getMap(key)));
                    break;
                case Array:
                    bundle.putSerializable(key, readableMap.getArray(key).toArrayList());
                    break;
                default:
                    break;
            }
        }
        return bundle;
    }

    public static WritableNativeMap makeNativeMap(Bundle bundle) {
        WritableNativeMap nativeMap = new WritableNativeMap();
        if (bundle == null) {
            return nativeMap;
        }
        for (String key : bundle.keySet()) {
            putEntity(nativeMap, key, bundle.get(key));
        }
        return nativeMap;
    }
}
