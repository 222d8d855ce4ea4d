/*
 * A callback taking one value of type T, with constants 0 and 1.
 */
package com.meituan.android.yoda.interfaces;

public interface IEventParamCallback<T> {
    void onEventParam(T param);

    int VALUE_FIRST = 0;
    int VALUE_SECOND = 1;
}
