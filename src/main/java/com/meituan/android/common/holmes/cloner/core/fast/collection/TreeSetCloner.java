/*
 * Lets CollectionCloner deep-copy a TreeSet through a clone() snapshot and an empty TreeSet that
 * uses the same comparator.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import java.util.TreeSet;

public class TreeSetCloner extends CollectionCloner<TreeSet> {


    @Override
    protected TreeSet cloneOf(@NonNull TreeSet arrayList) {
        // The snapshot keeps the source's ordering, so the deep clones are added in sorted order.
        return (TreeSet) arrayList.clone();
    }

    @Override
    protected TreeSet createEmpty(@NonNull TreeSet arrayList) {
        // 保留原集合的排序规则
        return new TreeSet(arrayList.comparator());
    }
}
