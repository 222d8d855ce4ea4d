package com.dianping.shield.feature;

import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.CellHotZoneInfo;

import java.util.ArrayList;

/**
 * An agent that watches a hot zone over its own cells: the cells it watches (none for all) and the
 * zone; it hears where those cells stand whenever that changes.
 */
public interface HotZoneItemStatusInterface {

    ArrayList<CellInfo> getObservedCellInfos();

    HotZoneYRange getItemHotZoneYRange();

    void onItemHotZoneChanged(ArrayList<CellHotZoneInfo> hotZones, ScrollDirection scrollDirection);
}
