/*
 * Copies a SparseBooleanArray key by key into a new array of equal size. Because values are
 * primitive booleans, nothing is deep-cloned, and the deepCloner and clonedMap arguments go
 * unused.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.util.SparseBooleanArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Map;

public class SparseBooleanArrayCloner implements IFastCloner {
    @Override
    public Object clone(@NonNull Object sourceObj, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {

        // 使用 clone 方法进行克隆
        SparseBooleanArray source = ((SparseBooleanArray) sourceObj).clone();
        SparseBooleanArray clone = new SparseBooleanArray(source.size());

        int size = source.size();
        for (int i = 0; i < size; i++) {
            int key = source.keyAt(i);
            // A primitive boolean has no identity to preserve, so it is copied directly instead of
            // being passed to deepCloner.
            boolean value = source.get(key);
            clone.put(key, value);
        }
        return clone;
    }
}
