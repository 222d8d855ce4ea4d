package com.dianping.shield.node.adapter.hotzone;

import com.dianping.shield.node.cellnode.ShieldDisplayNode;

/**
 * A display node with its place against a hot zone.
 */
public class HotZoneInfo {

    public ShieldDisplayNode node;
    public HotZoneLocation location;

    public HotZoneInfo(ShieldDisplayNode node, HotZoneLocation location) {
        this.node = node;
        this.location = location;
    }
}
