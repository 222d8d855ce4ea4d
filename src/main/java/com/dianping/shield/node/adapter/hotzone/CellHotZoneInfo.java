package com.dianping.shield.node.adapter.hotzone;

import com.dianping.shield.entity.CellInfo;

/**
 * A cell of an agent with its place against a hot zone.
 */
public class CellHotZoneInfo {

    public CellInfo cellInfo;
    public HotZoneLocation location;

    public CellHotZoneInfo(CellInfo cellInfo, HotZoneLocation location) {
        this.cellInfo = cellInfo;
        this.location = location;
    }
}
