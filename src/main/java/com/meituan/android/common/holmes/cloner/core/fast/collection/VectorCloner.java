/*
 * Lets CollectionCloner deep-copy a Vector using a clone() snapshot and an empty Vector presized
 * to the source.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import java.util.Vector;

public class VectorCloner extends CollectionCloner<Vector> {

    @Override
    protected Vector cloneOf(@NonNull Vector arrayList) {
        return (Vector) arrayList.clone();
    }

    @Override
    protected Vector createEmpty(@NonNull Vector arrayList) {
        // Capacity matches the element count, for example 5 gives room for the five adds without
        // growing.
        return new Vector(arrayList.size());
    }


}
