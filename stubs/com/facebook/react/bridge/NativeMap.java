// Stand-in for the React Native bridge: map storage (held in Java; there is no native side).
package com.facebook.react.bridge;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class NativeMap {

    protected final Map<String, Object> mEntries = new LinkedHashMap<>();

    @Override
    public String toString() {
        return mEntries.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NativeMap && mEntries.equals(((NativeMap) o).mEntries);
    }

    @Override
    public int hashCode() {
        return mEntries.hashCode();
    }
}
