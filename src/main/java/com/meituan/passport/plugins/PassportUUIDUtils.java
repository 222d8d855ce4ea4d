package com.meituan.passport.plugins;

import java.util.UUID;

import rx.Observable;

/**
 * Gives each sign-in request a fresh nonce id, so the server can tell a replayed request.
 */
public final class PassportUUIDUtils {

    private static final PassportUUIDUtils INSTANCE = new PassportUUIDUtils();

    public static PassportUUIDUtils getInstance() {
        return INSTANCE;
    }

    public Observable<String> observeUuid() {
        return Observable.fromCallable(() -> UUID.randomUUID().toString());
    }
}
