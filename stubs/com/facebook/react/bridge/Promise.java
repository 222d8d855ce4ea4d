// Stand-in for the React Native bridge: the JS promise a native method settles.
package com.facebook.react.bridge;

public interface Promise {

    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable throwable);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);

    // The forms that carry a user-info map: JS gets the same rejection, the map beside it.
    default void reject(String message) {
        reject(null, message);
    }

    default void reject(String code, WritableMap userInfo) {
        reject(code, (String) null);
    }

    default void reject(String code, String message, WritableMap userInfo) {
        reject(code, message);
    }

    default void reject(String code, String message, Throwable throwable, WritableMap userInfo) {
        reject(code, message, throwable);
    }

    default void reject(String code, Throwable throwable, WritableMap userInfo) {
        reject(code, throwable);
    }

    default void reject(Throwable throwable, WritableMap userInfo) {
        reject(throwable);
    }
}
