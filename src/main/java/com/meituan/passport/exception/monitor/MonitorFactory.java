/*
 * Static factory that returns a new login monitor typed as IMonitor of User, so outside callers
 * reach the package-private DynamicLoginMonitor only through it.
 */
package com.meituan.passport.exception.monitor;

import com.meituan.passport.pojo.User;

public class MonitorFactory {
    public static IMonitor<User> createDynamicMonitor(boolean signUp) {
        return new DynamicLoginMonitor(signUp);
    }

    /**
     * Passes apiCode unchanged to LoginMonitor.
     */
    public static IMonitor<User> createMonitor(int apiCode) {
        return new LoginMonitor(apiCode);
    }
}
