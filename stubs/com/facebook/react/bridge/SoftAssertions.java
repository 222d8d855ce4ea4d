// Stand-in for React Native's soft assertions: a failed condition goes to the soft exception log
// and the bridge carries on.
package com.facebook.react.bridge;

public class SoftAssertions {

    private SoftAssertions() {
    }

    public static void assertCondition(boolean condition, String message) {
        if (!condition) {
            ReactSoftException.logSoftException("SoftAssertions", new AssertionError(message));
        }
    }
}
