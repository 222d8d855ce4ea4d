/*
 * Lets CollectionCloner deep-copy a LinkedList through a clone() snapshot and a new empty list
 * filled in order.
 */
package com.meituan.android.common.holmes.cloner.core.fast.collection;

import android.support.annotation.NonNull;

import java.util.LinkedList;

public class LinkedListCloner extends CollectionCloner<LinkedList> {


    /**
     * Element order is kept, null elements included.
     */
    @Override
    protected LinkedList cloneOf(@NonNull LinkedList arrayList) {
        return (LinkedList) arrayList.clone();
    }

    @Override
    protected LinkedList createEmpty(@NonNull LinkedList arrayList) {
        // No capacity is needed for a linked list, so the size of the source is ignored here.
        return new LinkedList();
    }
}
