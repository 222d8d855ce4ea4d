/*
 * Lets CollectionCloner deep-copy a support-library ArraySet, using a copy-constructed snapshot to
 * iterate and a presized empty set to fill.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;
import android.support.v4.util.ArraySet;

public class ArraySetSupportV4Cloner extends CollectionCloner<ArraySet> {

    @Override
    protected ArraySet cloneOf(@NonNull ArraySet arrayList) {
        // The snapshot isolates iteration from the caller's set, so adding to the result cannot
        // disturb the loop.
        return new ArraySet(arrayList);
    }

    @Override
    protected ArraySet createEmpty(@NonNull ArraySet arraySet) {
        return new ArraySet(arraySet.size());
    }
}
