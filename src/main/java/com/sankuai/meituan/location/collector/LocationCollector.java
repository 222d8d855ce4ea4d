package com.sankuai.meituan.location.collector;

import android.content.Context;

/**
 * The collector's entry: the context it runs with is the one ContextHolder holds.
 */
public class LocationCollector {

    public static Context getMyContext() {
        return ContextHolder.getContext();
    }
}
