package com.dianping.shield.node.itemcallbacks;

/**
 * Told when a node starts or stops floating over the list.
 */
public interface OnFloatStateChangeListener {

    void onFloatStateChanged(boolean floating);
}
