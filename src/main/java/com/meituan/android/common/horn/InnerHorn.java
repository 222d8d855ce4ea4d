package com.meituan.android.common.horn;

import android.content.Context;

/**
 * The application context that the SDK was started with, for the helpers that are not handed one.
 */
public final class InnerHorn {

    public static volatile Context appContext;

    private InnerHorn() {
    }
}
