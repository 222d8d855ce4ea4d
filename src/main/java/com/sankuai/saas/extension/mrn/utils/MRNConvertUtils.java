/*
 * Copies a React Native ReadableMap into a new HashMap of strings, reading through the
 * SafeReadableMap wrapper.
 */
package com.sankuai.saas.extension.mrn.utils;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;

import java.util.HashMap;
import java.util.Map;

public class MRNConvertUtils {

    @NonNull
    public static Map<String, String> toStringMap(ReadableMap readableMap) {

        Map<String, String> map = new HashMap<>();
        // A null map or a missing key iterator yields an empty map rather than null.
        if (readableMap == null) {
            return map;
        }

        SafeReadableMap safeReadableMap = new SafeReadableMap(readableMap);
        ReadableMapKeySetIterator it = safeReadableMap.keySetIterator();
        if (it == null) {
            return map;
        }

        while (it.hasNextKey()) {
            String currentKey = it.nextKey();
            // Every value is fetched with the wrapper's getString, whatever its JS type, so the
            // map holds exactly what the wrapper returns for each key.
            map.put(currentKey, safeReadableMap.getString(currentKey));
        }
        return map;
    }
}
