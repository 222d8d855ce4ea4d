package com.facebook.react.uimanager;

import com.facebook.react.common.SingleThreadAsserter;

public class MuteSingleThreadAsserter extends SingleThreadAsserter {
    /**
     * Empty body, so every call to assertNow() does nothing.
     */
    @Override
    public void assertNow() {
    }
}
