/*
 * Stores the given context in the ContextSingleton holder through its static setter.
 */
package com.meituan.sankuai.navisdk.shadow.proxy;

import android.content.Context;

import androidx.annotation.Keep;

import com.meituan.android.singleton.ContextSingleton;

@Keep
public class ContextSingletonProxy {
    public static void bindInstance(Context context) {
        ContextSingleton.setContext(context);
    }
}
