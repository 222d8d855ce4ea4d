// Stand-in for the React Native bridge: iterates a map's keys.
package com.facebook.react.bridge;

public interface ReadableMapKeySetIterator {

    boolean hasNextKey();

    String nextKey();
}
