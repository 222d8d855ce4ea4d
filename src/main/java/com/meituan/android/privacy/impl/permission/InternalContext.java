/*
 * Wraps a base Context in its own ContextWrapper subclass that forwards every call to that base.
 */
package com.meituan.android.privacy.impl.permission;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * 内部context.
 */
public class InternalContext extends ContextWrapper {

    public InternalContext(Context base) {
        super(base);
    }
}
