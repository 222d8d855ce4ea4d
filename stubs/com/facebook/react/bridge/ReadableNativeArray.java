// Stand-in for the React Native bridge: readable array held in Java.
package com.facebook.react.bridge;

import java.util.ArrayList;

/**
 * Reads items by index from the inherited list by casting them; numbers go through BridgeValues,
 * so a Character item reads as a number, and toArrayList rebuilds nested maps and arrays.
 */
public class ReadableNativeArray extends NativeArray implements ReadableArray {

    @Override
    public int size() {
        return mItems.size();
    }

    @Override
    public boolean isNull(int index) {
        return mItems.get(index) == null;
    }

    @Override
    public boolean getBoolean(int index) {
        return (Boolean) mItems.get(index);
    }

    @Override
    public double getDouble(int index) {
        return BridgeValues.number(mItems.get(index)).doubleValue();
    }

    @Override
    public int getInt(int index) {
        return BridgeValues.number(mItems.get(index)).intValue();
    }

    @Override
    public String getString(int index) {
        return (String) mItems.get(index);
    }

    @Override
    public ReadableArray getArray(int index) {
        return (ReadableArray) mItems.get(index);
    }

    @Override
    public ReadableMap getMap(int index) {
        return (ReadableMap) mItems.get(index);
    }

    @Override
    public ReadableType getType(int index) {
        return BridgeValues.typeOf(mItems.get(index));
    }

    @Override
    public ArrayList<Object> toArrayList() {
        return BridgeValues.toArrayList(mItems);
    }
}
