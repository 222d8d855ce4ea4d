package com.dianping.shield.component.extensions.common;

import com.dianping.shield.node.cellnode.ShieldRow;

/**
 * The data a container row's display node carries: the row whose items the container shows.
 */
public class CommonContainerNodeData {

    public final ShieldRow row;

    public CommonContainerNodeData(ShieldRow row) {
        this.row = row;
    }
}
