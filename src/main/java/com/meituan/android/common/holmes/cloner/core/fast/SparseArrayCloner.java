/*
 * Deep-copies an android.util.SparseArray with int keys. It clones the source shallowly, then
 * walks the clone by index and puts each key with a deep-cloned value into a new SparseArray of
 * equal size. The same clonedMap is passed along for every value.
 */
package com.meituan.android.common.holmes.cloner.core.fast;

import android.support.annotation.NonNull;
import android.util.SparseArray;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Map;

public class SparseArrayCloner implements IFastCloner {
    @Override
    public Object clone(@NonNull Object sourceObj, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {

        // 使用 clone 方法进行克隆
        SparseArray source = ((SparseArray) sourceObj).clone();
        // Sized from the snapshot, for example three entries gives capacity three before any put.
        SparseArray clone = new SparseArray(source.size());

        int size = source.size();
        for (int i = 0; i < size; i++) {
            int key = source.keyAt(i);
            Object value = source.get(key);
            // Each value goes through deepCloner, so nested objects are copied as well; the int
            // keys are copied as they are.
            clone.put(key, deepCloner.deepClone(value, clonedMap));
        }
        return clone;
    }
}
