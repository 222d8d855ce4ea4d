// Stand-in for the React Native UI manager: an operation on an unknown or wrong view.
package com.facebook.react.uimanager;

public class IllegalViewOperationException extends RuntimeException {

    public IllegalViewOperationException(String msg) {
        super(msg);
    }
}
