package com.dianping.shield.node.cellnode;

import com.dianping.shield.entity.ScrollDirection;

/**
 * A change in how much of an element (T) is on screen, as the list's scroll found it: its status
 * before and now, the scroll's direction, and what the page passes along with it.
 */
public class AppearanceDispatchData<T> {

    public AppearanceStatus oldStatus;

    public AppearanceStatus newStatus;

    public ScrollDirection scrollDirection;

    public Object extra;
}
