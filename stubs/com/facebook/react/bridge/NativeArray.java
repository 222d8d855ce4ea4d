// Stand-in for the React Native bridge: array storage (held in Java; there is no native side).
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.List;

public abstract class NativeArray {

    protected final List<Object> mItems = new ArrayList<>();

    @Override
    public String toString() {
        return mItems.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NativeArray && mItems.equals(((NativeArray) o).mItems);
    }

    @Override
    public int hashCode() {
        return mItems.hashCode();
    }
}
