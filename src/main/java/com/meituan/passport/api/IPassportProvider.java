package com.meituan.passport.api;

/**
 * What a host app tells the sign-in SDK about its debug state (registered in the ServiceLoader
 * table under "passport.status.debug").
 */
public interface IPassportProvider {
    boolean isDebug();

    void throwExceptionIfDebug(String message);

    void throwExceptionIfDebug(Throwable throwable);
}
