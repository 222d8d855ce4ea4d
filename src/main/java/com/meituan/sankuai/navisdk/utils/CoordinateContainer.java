/*
 * Lets a type expose its coordinates as a value of type T.
 */
package com.meituan.sankuai.navisdk.utils;

public interface CoordinateContainer<T> {
    T coordinates();
}
