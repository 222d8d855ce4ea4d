// Stand-in for the React Native bridge: shared value conversions of the map/array stand-ins.
package com.facebook.react.bridge;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Helpers shared by the readable map and array classes: typeOf classifies a held value, number
 * reads a Number or a Character's code as a number, and toHashMap and toArrayList rebuild nested
 * readable maps and arrays as plain HashMaps and ArrayLists.
 */
final class BridgeValues {

    private BridgeValues() {
    }

    static ReadableType typeOf(Object value) {
        if (value == null) {
            return ReadableType.Null;
        } else if (value instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (value instanceof Number || value instanceof Character) {
            return ReadableType.Number;
        } else if (value instanceof String) {
            return ReadableType.String;
        } else if (value instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (value instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new UnexpectedNativeTypeException("Unknown value type " + value.getClass());
    }

    static Number number(Object value) {
        if (value instanceof Number) {
            return (Number) value;
        }
        if (value instanceof Character) {
            return (int) (Character) value;
        }
        throw new UnexpectedNativeTypeException("Value " + value + " is not a number");
    }

    static Object unwrap(Object value) {
        if (value instanceof ReadableMap) {
            return ((ReadableMap) value).toHashMap();
        } else if (value instanceof ReadableArray) {
            return ((ReadableArray) value).toArrayList();
        }
        return value;
    }

    static HashMap<String, Object> toHashMap(java.util.Map<String, Object> entries) {
        HashMap<String, Object> out = new HashMap<>();
        for (java.util.Map.Entry<String, Object> e : entries.entrySet()) {
            out.put(e.getKey(), unwrap(e.getValue()));
        }
        return out;
    }

    static ArrayList<Object> toArrayList(java.util.List<Object> items) {
        ArrayList<Object> out = new ArrayList<>();
        for (Object item : items) {
            out.add(unwrap(item));
        }
        return out;
    }
}
