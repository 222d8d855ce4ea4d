package com.dianping.shield.node.adapter.status;

/**
 * A read-only, indexed list of the elements a Shield list shows.
 */
public interface ElementList<T> {

    int size();

    T getElement(int position);
}
