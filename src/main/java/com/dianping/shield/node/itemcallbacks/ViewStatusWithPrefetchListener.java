package com.dianping.shield.node.itemcallbacks;

/**
 * Told of a row's view status, ahead of its showing.
 */
public interface ViewStatusWithPrefetchListener {
}
