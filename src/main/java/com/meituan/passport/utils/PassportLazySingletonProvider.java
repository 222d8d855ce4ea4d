/*
 * Lazy holder with double-checked locking: get calls create once, caches the result and publishes
 * it through the volatile field. A null result is not cached, so create runs again on the next
 * get.
 */
package com.meituan.passport.utils;

public abstract class PassportLazySingletonProvider<T> {

    private volatile T value;

    public T get() {
        if (value == null) {
            synchronized (this) {
                if (value == null) {
                    value = create();
                }
            }
        }
        return value;
    }

    protected abstract T create();
}
