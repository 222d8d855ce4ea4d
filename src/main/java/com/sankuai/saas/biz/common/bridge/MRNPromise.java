/*
 * Promise-style callback contract: one resolve taking a nullable value, and four reject overloads
 * combining code, message and throwable.
 */
package com.sankuai.saas.biz.common.bridge;

import androidx.annotation.Nullable;

public interface MRNPromise {
    void resolve(@Nullable Object value);

    void reject(String code, String message);

    void reject(String code, String message, Throwable throwable);

    void reject(Throwable throwable);

    void reject(String code, Throwable throwable);
}
