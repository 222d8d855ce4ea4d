/*
 * Lets CollectionCloner deep-copy a HashSet using a clone() snapshot and an empty HashSet.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import java.util.HashSet;

public class HashSetCloner extends CollectionCloner<HashSet> {


    @Override
    protected HashSet cloneOf(@NonNull HashSet arrayList) {
        return (HashSet) arrayList.clone();
    }

    @Override
    protected HashSet createEmpty(@NonNull HashSet arrayList) {
        // Created with default capacity; each deep clone is rehashed by its own hashCode on add.
        return new HashSet();
    }
}
