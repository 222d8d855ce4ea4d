/*
 * Base type for the operations Link caches per interface method; parse always builds a
 * LinkServiceMethod.
 */
package com.meituan.banma.matrix.wifi.link;

import java.lang.reflect.Method;

abstract class ServiceMethod<T> {

    static <T> ServiceMethod<T> parse(Method method) {
        return LinkServiceMethod.parse(method);
    }

    abstract T invoke(Object[] args);
}
