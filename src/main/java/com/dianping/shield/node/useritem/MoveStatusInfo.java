package com.dianping.shield.node.useritem;

import com.dianping.shield.node.itemcallbacks.MoveStatusCallback;

/**
 * What a view item reports as it comes into sight and goes out: the callback, and the data it is
 * handed.
 */
public class MoveStatusInfo {

    public MoveStatusCallback moveStatusCallback;

    public Object data;
}
