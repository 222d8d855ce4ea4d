package com.dianping.shield.node.itemcallbacks;

/**
 * Told that a row's view was clicked.
 */
public interface ViewClickCallbackWithData {
}
