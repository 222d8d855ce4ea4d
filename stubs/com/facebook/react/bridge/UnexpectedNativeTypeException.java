// Stand-in for the React Native bridge: a value read as the wrong type.
package com.facebook.react.bridge;

public class UnexpectedNativeTypeException extends RuntimeException {

    public UnexpectedNativeTypeException(String msg) {
        super(msg);
    }
}
