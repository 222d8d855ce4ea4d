/*
 * Lets CollectionCloner deep-copy an ArrayList by supplying a shallow snapshot to iterate and a
 * presized empty list to fill.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import java.util.ArrayList;

public class ArrayListCloner extends CollectionCloner<ArrayList> {

    @Override
    protected ArrayList cloneOf(@NonNull ArrayList arrayList) {
        return (ArrayList) arrayList.clone();
    }

    @Override
    protected ArrayList createEmpty(@NonNull ArrayList arrayList) {
        // Presized to the source's size, for example 10 elements gives capacity 10, so the ten
        // adds never trigger a resize.
        return new ArrayList(arrayList.size());
    }
}
