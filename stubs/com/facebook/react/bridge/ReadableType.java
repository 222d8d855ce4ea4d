// Stand-in for the React Native bridge: types of values in bridge maps and arrays.
package com.facebook.react.bridge;

public enum ReadableType {
    Null,
    Boolean,
    Number,
    String,
    Map,
    Array
}
