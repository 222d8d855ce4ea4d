/*
 * Lets CollectionCloner deep-copy a platform android.util.ArraySet through a copy-constructed
 * snapshot and a presized empty set.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.annotation.TargetApi;
import android.support.annotation.NonNull;
import android.util.ArraySet;

/**
 * TargetApi(23) only marks that this ArraySet requires API 23 and later; it does not guard callers
 * on older versions.
 */
@TargetApi(23)
public class ArraySetCloner extends CollectionCloner<ArraySet> {

    @Override
    protected ArraySet cloneOf(@NonNull ArraySet arrayList) {
        // ArraySet is copied through its constructor rather than clone(); the snapshot is only
        // iterated.
        return new ArraySet(arrayList);
    }

    @Override
    protected ArraySet createEmpty(@NonNull ArraySet arraySet) {
        return new ArraySet(arraySet.size());
    }
}
