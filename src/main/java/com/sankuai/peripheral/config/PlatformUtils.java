/*
 * Returns the app cache directory through the context that PeriCtxProvider captured.
 */
package com.sankuai.peripheral.config;

import com.sankuai.peripheral.context.PeriCtxProvider;

import java.io.File;

class PlatformUtils {
    public static File getCacheDir2() {
        return PeriCtxProvider.getAppContext().getCacheDir();
    }
}
