package com.dianping.shield.node.itemcallbacks;

import com.dianping.shield.node.cellnode.NodePath;

/**
 * Told that a row was shown (its count-th time), with its data and path.
 */
public interface ExposeCallback {

    void onExpose(Object data, int count, NodePath path);
}
