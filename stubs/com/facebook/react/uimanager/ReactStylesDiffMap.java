// Stand-in for the React Native UI manager: the props set on a view in one update.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.ReadableMap;

import java.util.HashMap;

public class ReactStylesDiffMap {

    final ReadableMap mBackingMap;

    public ReactStylesDiffMap(ReadableMap props) {
        mBackingMap = props;
    }

    public boolean hasKey(String name) {
        return mBackingMap.hasKey(name);
    }

    public boolean isNull(String name) {
        return mBackingMap.isNull(name);
    }

    public String getString(String name) {
        return mBackingMap.getString(name);
    }

    public ReadableMap getMap(String name) {
        return mBackingMap.getMap(name);
    }

    public HashMap<String, Object> toMap() {
        return mBackingMap.toHashMap();
    }

    @Override
    public String toString() {
        return "{ " + getClass().getSimpleName() + ": " + mBackingMap.toString() + " }";
    }
}
