package com.dianping.shield.node.itemcallbacks;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.cellnode.NodePath;

/**
 * Told each time a row comes into sight (PX: its first pixel, COMPLETE: all of it) or goes out of
 * it, with the scroll's direction, the row's data, its path and what the page passed along.
 */
public interface MoveStatusCallback {

    void onAppear(ExposeScope scope, ScrollDirection direction, Object data, NodePath path, Object extra);

    void onDisappear(ExposeScope scope, ScrollDirection direction, Object data, NodePath path, Object extra);
}
