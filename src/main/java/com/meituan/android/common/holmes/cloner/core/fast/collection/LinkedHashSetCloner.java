/*
 * Lets CollectionCloner deep-copy a LinkedHashSet using a clone() snapshot and an empty
 * LinkedHashSet.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import java.util.LinkedHashSet;

public class LinkedHashSetCloner extends CollectionCloner<LinkedHashSet> {

    @Override
    protected LinkedHashSet cloneOf(@NonNull LinkedHashSet arrayList) {
        return (LinkedHashSet) arrayList.clone();
    }

    @Override
    protected LinkedHashSet createEmpty(@NonNull LinkedHashSet arrayList) {
        // Elements are added in the snapshot's iteration order, so the insertion order of the
        // source carries over to the copy.
        return new LinkedHashSet();
    }
}
