/*
 * Callback that turns an input of type T into a result of type V.
 */
package com.meituan.sankuai.navisdk.infrastructure;

/**
 * 适用于可以有返回值的回调
 */
public interface ICommonCallback<T, V> {

    V convert(T input);
}
