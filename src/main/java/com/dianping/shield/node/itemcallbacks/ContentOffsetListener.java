package com.dianping.shield.node.itemcallbacks;

/**
 * Told how far the list's content is scrolled.
 */
public interface ContentOffsetListener {

    void onContentOffsetChanged(int contentOffsetX, int contentOffsetY);
}
