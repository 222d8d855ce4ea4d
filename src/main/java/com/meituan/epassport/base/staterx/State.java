package com.meituan.epassport.base.staterx;

/**
 * Whether a form control currently allows going on.
 */
public enum State {
    ENABLED,
    DISABLED
}
