/*
 * Contract for monitors that report thrown errors and users of type T.
 */
package com.meituan.passport.exception.monitor;

public interface IMonitor<T> {
    void reportError(Throwable e);

    void reportUser(T user);
}
