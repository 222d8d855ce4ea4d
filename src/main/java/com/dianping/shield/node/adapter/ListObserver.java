/*
 * Callbacks that a node list sends to its observers when its contents change, either as a whole or
 * by position ranges.
 */
package com.dianping.shield.node.adapter;

public interface ListObserver {

    void onListChanged();

    void onItemRangeChanged(int positionStart, int itemCount);

    void onItemRangeInserted(int positionStart, int itemCount);

    void onItemRangeRemoved(int positionStart, int itemCount);

    void onItemRangeMoved(int fromPosition, int toPosition);

}
