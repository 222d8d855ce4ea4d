// Stand-in for the React Native bridge: a JS value held as the Java object the bridge gives
// (null, Boolean, Number, String, ReadableArray or ReadableMap).
package com.facebook.react.bridge;

/**
 * Wraps one bridge value and answers reads by casting it, so a read of the wrong type throws
 * ClassCastException; getType throws for a Character, whereas the readable map and array classes
 * read one as a number.
 */
public class DynamicFromObject implements Dynamic {

    private final Object mObject;

    public DynamicFromObject(Object object) {
        mObject = object;
    }

    @Override
    public boolean isNull() {
        return mObject == null;
    }

    @Override
    public ReadableType getType() {
        if (mObject == null) {
            return ReadableType.Null;
        } else if (mObject instanceof Boolean) {
            return ReadableType.Boolean;
        } else if (mObject instanceof Number) {
            return ReadableType.Number;
        } else if (mObject instanceof String) {
            return ReadableType.String;
        } else if (mObject instanceof ReadableMap) {
            return ReadableType.Map;
        } else if (mObject instanceof ReadableArray) {
            return ReadableType.Array;
        }
        throw new UnexpectedNativeTypeException("Unknown type " + mObject.getClass());
    }

    @Override
    public boolean asBoolean() {
        return (Boolean) mObject;
    }

    @Override
    public double asDouble() {
        return ((Number) mObject).doubleValue();
    }

    @Override
    public int asInt() {
        return ((Number) mObject).intValue();
    }

    @Override
    public String asString() {
        return (String) mObject;
    }

    @Override
    public ReadableArray asArray() {
        return (ReadableArray) mObject;
    }

    @Override
    public ReadableMap asMap() {
        return (ReadableMap) mObject;
    }

    @Override
    public void recycle() {
    }
}
