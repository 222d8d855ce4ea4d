package com.dianping.shield.node.useritem;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.node.itemcallbacks.ExposeCallback;

/**
 * How a view item counts as shown: once it is in sight to its scope (any pixel, or all of it) and
 * stays so for stayDuration milliseconds, its callback is told, up to maxExposeCount times (each
 * time it comes back into sight).
 */
public class ExposeInfo {

    public ExposeCallback exposeCallback;

    public Object data;

    public ExposeScope exposeScope = ExposeScope.PX;

    public long stayDuration;

    public int maxExposeCount = 1;
}
