/*
 * Copies a SparseLongArray, with int keys and long values, into a new array of equal size. Values
 * are primitives, so they are copied directly and deepCloner and clonedMap go unused.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.util.SparseLongArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Map;

public class SparseLongArrayCloner implements IFastCloner {
    /**
     * TargetApi(18) marks that android.util.SparseLongArray only exists from API 18; the caller
     * must not use this cloner below that level.
     */
    @Override
    @TargetApi(18)
    public Object clone(@NonNull Object sourceObj, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {

        // 使用 clone 方法进行克隆
        SparseLongArray source = ((SparseLongArray) sourceObj).clone();
        SparseLongArray clone = new SparseLongArray(source.size());

        int size = source.size();
        for (int i = 0; i < size; i++) {
            int key = source.keyAt(i);
            long value = source.get(key);
            clone.put(key, value);
        }
        return clone;
    }
}
