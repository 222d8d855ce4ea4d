// Stand-in for the React Native bridge: readable map held in Java.
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Iterator;

/**
 * Every read goes through value(), which throws NoSuchKeyException for an absent key, so isNull
 * and each getter need hasKey first; a key mapped to null is present and reads as null. The key
 * iterator follows insertion order.
 */
public class ReadableNativeMap extends NativeMap implements ReadableMap {

    private Object value(String name) {
        if (!mEntries.containsKey(name)) {
            throw new NoSuchKeyException(name);
        }
        return mEntries.get(name);
    }

    @Override
    public boolean hasKey(String name) {
        return mEntries.containsKey(name);
    }

    @Override
    public boolean isNull(String name) {
        return value(name) == null;
    }

    @Override
    public boolean getBoolean(String name) {
        return (Boolean) value(name);
    }

    @Override
    public double getDouble(String name) {
        return BridgeValues.number(value(name)).doubleValue();
    }

    @Override
    public int getInt(String name) {
        return BridgeValues.number(value(name)).intValue();
    }

    @Override
    public String getString(String name) {
        return (String) value(name);
    }

    @Override
    public ReadableArray getArray(String name) {
        return (ReadableArray) value(name);
    }

    @Override
    public ReadableMap getMap(String name) {
        return (ReadableMap) value(name);
    }

    @Override
    public ReadableType getType(String name) {
        return BridgeValues.typeOf(value(name));
    }

    @Override
    public ReadableMapKeySetIterator keySetIterator() {
        final Iterator<String> keys = mEntries.keySet().iterator();
        return new ReadableMapKeySetIterator() {
            @Override
            public boolean hasNextKey() {
                return keys.hasNext();
            }

            @Override
            public String nextKey() {
                return keys.next();
            }
        };
    }

    @Override
    public HashMap<String, Object> toHashMap() {
        return BridgeValues.toHashMap(mEntries);
    }
}
