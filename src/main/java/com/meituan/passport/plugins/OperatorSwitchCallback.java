package com.meituan.passport.plugins;

/**
 * Told when the user switches the phone operator's one-tap login; the operator hook hands one out
 * per context (no caller here names its members).
 */
public interface OperatorSwitchCallback {
}
