package com.meituan.android.loader.impl.utils;

import com.meituan.android.loader.impl.DynLoaderUtils;

/**
 * The diff controller's log: the loader's debug log.
 */
public class LogUtils {
    public static void log(String message) {
        DynLoaderUtils.log(message);
    }
}
