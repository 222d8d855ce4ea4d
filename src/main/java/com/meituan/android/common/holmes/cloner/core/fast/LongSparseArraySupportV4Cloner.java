/*
 * Deep-copies a support-library LongSparseArray, following the same path as the platform version.
 * It takes a shallow snapshot through clone(), creates an empty array presized to the snapshot,
 * and copies every key with a deep clone of its value, sharing clonedMap across all values.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.support.v4.util.LongSparseArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Map;

public class LongSparseArraySupportV4Cloner implements IFastCloner {
    @Override
    public Object clone(@NonNull Object sourceObj, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {

        // 使用 clone 方法进行克隆
        LongSparseArray source = ((LongSparseArray) sourceObj).clone();
        // Capacity equals the snapshot's size, so a source with no entries yields an empty array.
        LongSparseArray clone = new LongSparseArray(source.size());

        int size = source.size();
        // Iterating the snapshot rather than the source means puts into the result never touch the
        // caller's array.
        for (int i = 0; i < size; i++) {
            long key = source.keyAt(i);
            Object value = source.get(key);
            clone.put(key, deepCloner.deepClone(value, clonedMap));
        }
        return clone;
    }
}
