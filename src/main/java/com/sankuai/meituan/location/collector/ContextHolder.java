package com.sankuai.meituan.location.collector;

import android.content.Context;

import com.meituan.android.singleton.ContextSingleton;

/**
 * The application context the collector reads settings and files with: the one the app's start
 * gives ContextSingleton.
 */
public class ContextHolder {

    public static Context getContext() {
        return ContextSingleton.getContext();
    }
}
