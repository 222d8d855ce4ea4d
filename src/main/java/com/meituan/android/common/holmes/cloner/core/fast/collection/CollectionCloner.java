/*
 * Provides a shared template for deep-copying a java.util.Collection. clone first asks the
 * subclass for a snapshot of the source, then for an empty container of the right kind. It then
 * adds a deep clone of each snapshot element in iteration order. Subclasses supply only cloneOf
 * and createEmpty, and the order of adds determines the result's order for ordered collections.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import com.meituan.android.common.holmes.cloner.core.IDeepCloner;
import com.meituan.android.common.holmes.cloner.core.IFastCloner;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

public abstract class CollectionCloner<T extends Collection> implements IFastCloner {

    @Override
    public Object clone(@NonNull Object source, @NonNull IDeepCloner deepCloner, @NonNull Map<Object, Object> clonedMap)
            throws IllegalAccessException, InstantiationException {
        T clone;
        // The iterator runs over this snapshot rather than over the caller's collection.
        T arrayList = cloneOf((T) source);
        Iterator valueIterator = arrayList.iterator();
        // createEmpty receives the snapshot, which holds the same elements as the source, so
        // subclasses can read its size or comparator.
        clone = createEmpty(arrayList);
        while (valueIterator.hasNext()) {
            Object item = valueIterator.next();
            Object clonedItem = deepCloner.deepClone(item, clonedMap);
            // Each add goes through the target's own rules, so in a set, clones that are equal to
            // each other collapse into a single element.
            clone.add(clonedItem);
        }
        return clone;
    }

    /**
     * 克隆出一个空集合
     * @param source 参照的集合
     */
    protected abstract T createEmpty(@NonNull T source);

    /**
     * 克隆
     * @param source 原始集合
     */
    protected abstract T cloneOf(@NonNull T source);
}
