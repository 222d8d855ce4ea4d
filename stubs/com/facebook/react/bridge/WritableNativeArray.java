// Stand-in for the React Native bridge: writable array held in Java.
package com.facebook.react.bridge;

public class WritableNativeArray extends ReadableNativeArray implements WritableArray {

    @Override
    public void pushNull() {
        mItems.add(null);
    }

    @Override
    public void pushBoolean(boolean value) {
        mItems.add(value);
    }

    @Override
    public void pushDouble(double value) {
        mItems.add(value);
    }

    @Override
    public void pushInt(int value) {
        mItems.add(value);
    }

    @Override
    public void pushString(String value) {
        mItems.add(value);
    }

    /**
     * Accepts any ReadableArray, unlike React Native, which rejects an array that is not native.
     */
    @Override
    public void pushArray(ReadableArray array) {
        mItems.add(array);
    }

    @Override
    public void pushMap(ReadableMap map) {
        mItems.add(map);
    }
}
