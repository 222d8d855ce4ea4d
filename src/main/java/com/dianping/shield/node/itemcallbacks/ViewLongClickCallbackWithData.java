package com.dianping.shield.node.itemcallbacks;

/**
 * Told that a row's view was long-clicked.
 */
public interface ViewLongClickCallbackWithData {
}
