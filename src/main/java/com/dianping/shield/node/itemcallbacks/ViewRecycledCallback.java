package com.dianping.shield.node.itemcallbacks;

/**
 * Told that a row's view holder was recycled.
 */
public interface ViewRecycledCallback {
}
