/*
 * Static methods mirroring each resolve and reject overload of MRNPromise, with the target promise
 * passed as the first argument; the class is final and keeps no state.
 */
package com.sankuai.saas.biz.common.bridge;

import androidx.annotation.Nullable;

/**
 * MRNPromise 的静态桥接方法，当前均为空实现。
 */
public final class MRNPromiseHelper {

    public static void resolve(MRNPromise promise, @Nullable Object result) {
    }

    public static void reject(MRNPromise promise, String code, String message) {
    }

    public static void reject(MRNPromise promise, String code, String message, Throwable throwable) {
    }

    public static void reject(MRNPromise promise, String code, Throwable throwable) {
    }

    public static void reject(MRNPromise promise, Throwable throwable) {
    }
}
