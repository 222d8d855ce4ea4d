/*
 * Deep-copies a support-library SparseArrayCompat. It clones the source, creates an empty
 * SparseArrayCompat presized to that snapshot's size, then copies each int key unchanged. Each
 * value passes through the deep cloner with the shared clonedMap, so the new container holds
 * clones rather than the source's objects.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.support.v4.util.SparseArrayCompat;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Map;

public class SparseArrayCompatCloner implements IFastCloner {
    @Override
    public Object clone(@NonNull Object sourceObj, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {

        // 使用 clone 方法进行克隆
        SparseArrayCompat source = ((SparseArrayCompat) sourceObj).clone();
        // Keys arrive in ascending order from keyAt, so each put lands at the end of the presized
        // storage.
        SparseArrayCompat clone = new SparseArrayCompat(source.size());

        int size = source.size();
        for (int i = 0; i < size; i++) {
            int key = source.keyAt(i);
            // Looked up by key rather than through valueAt(i); for a key taken from the array
            // itself, both return the same value.
            Object value = source.get(key);
            clone.put(key, deepCloner.deepClone(value, clonedMap));
        }
        return clone;
    }
}
