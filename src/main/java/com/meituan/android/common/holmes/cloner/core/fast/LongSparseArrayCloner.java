/*
 * Deep-copies an android.util.LongSparseArray. It snapshots the source with the array's own clone,
 * builds a new array of the same size, and fills it with each key and a deep clone of its value.
 * It passes clonedMap on to the deep cloner for every value.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.util.LongSparseArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Map;

public class LongSparseArrayCloner implements IFastCloner {
    /**
     * TargetApi(16) only silences lint, because android.util.LongSparseArray does not exist below
     * API 16; callers must not pick this cloner on older devices.
     */
    @Override
    @TargetApi(16)
    public Object clone(@NonNull Object sourceObj, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {

        // 使用 clone 方法进行克隆
        LongSparseArray source = ((LongSparseArray) sourceObj).clone();
        // Presized to the entry count, so putting entries in ascending key order can append
        // without growing the backing arrays.
        LongSparseArray clone = new LongSparseArray(source.size());

        int size = source.size();
        // Entries are walked by index, so keyAt(i) yields keys in ascending order; get(key)
        // fetches the value again by key, and a stored null is handed to the deep cloner as null.
        for (int i = 0; i < size; i++) {
            long key = source.keyAt(i);
            Object value = source.get(key);
            clone.put(key, deepCloner.deepClone(value, clonedMap));
        }
        return clone;
    }
}
