// Stand-in for the React Native bridge: writable map held in Java.
package com.facebook.react.bridge;

public class WritableNativeMap extends ReadableNativeMap implements WritableMap {

    @Override
    public void putNull(String key) {
        mEntries.put(key, null);
    }

    @Override
    public void putBoolean(String key, boolean value) {
        mEntries.put(key, value);
    }

    @Override
    public void putDouble(String key, double value) {
        mEntries.put(key, value);
    }

    @Override
    public void putInt(String key, int value) {
        mEntries.put(key, value);
    }

    @Override
    public void putString(String key, String value) {
        mEntries.put(key, value);
    }

    @Override
    public void putArray(String key, ReadableArray value) {
        // Takes any ReadableArray, unlike React Native, which rejects a value that is not native;
        // putMap is the same.
        mEntries.put(key, value);
    }

    @Override
    public void putMap(String key, ReadableMap value) {
        mEntries.put(key, value);
    }

    @Override
    public void merge(ReadableMap source) {
        // Reads any ReadableMap through its getters, unlike React Native, which requires a native
        // map.
        ReadableMapKeySetIterator it = source.keySetIterator();
        while (it.hasNextKey()) {
            String key = it.nextKey();
            Object value;
            switch (source.getType(key)) {
                case Null:
                    value = null;
                    break;
                case Boolean:
                    value = source.getBoolean(key);
                    break;
                case Number:
                    value = source.getDouble(key);
                    break;
                case String:
                    value = source.getString(key);
                    break;
                case Map:
                    value = source.getMap(key);
                    break;
                default:
                    value = source.getArray(key);
                    break;
            }
            mEntries.put(key, value);
        }
    }

    @Override
    public WritableMap copy() {
        WritableNativeMap target = new WritableNativeMap();
        target.merge(this);
        return target;
    }
}
