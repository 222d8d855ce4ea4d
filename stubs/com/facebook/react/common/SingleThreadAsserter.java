// Stand-in for React Native's single-thread asserter: the first thread that asks owns it, and a
// call from any other thread fails.
package com.facebook.react.common;

public class SingleThreadAsserter {

    private Thread mThread = null;

    public void assertNow() {
        Thread current = Thread.currentThread();
        if (mThread == null) {
            mThread = current;
        }
        if (mThread != current) {
            throw new AssertionError("Expected to be called from thread " + mThread + " but was " + current);
        }
    }
}
