/*
 * Copies a SparseIntArray into a new presized array, key by key. Both keys and values are
 * primitive ints, so they are copied by value and the deep cloner is not used.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.util.SparseIntArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Map;

public class SparseIntArrayCloner implements IFastCloner {
    @Override
    public Object clone(@NonNull Object sourceObj, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {

        // 使用 clone 方法进行克隆
        SparseIntArray source = ((SparseIntArray) sourceObj).clone();
        SparseIntArray clone = new SparseIntArray(source.size());

        int size = source.size();
        for (int i = 0; i < size; i++) {
            int key = source.keyAt(i);
            // The key always comes from keyAt, so get returns the stored int rather than the
            // default of 0.
            int value = source.get(key);
            clone.put(key, value);
        }
        return clone;
    }
}
