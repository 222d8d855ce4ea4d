package com.dianping.agentsdk.sectionrecycler.divider;

import com.dianping.agentsdk.framework.DividerInfo;
import com.dianping.shield.entity.CellType;

/**
 * Divider settings for a row of the given cell type (an extra header or footer row among them).
 */
public interface DividerInfoInterface {

    DividerInfo getDividerInfo(CellType cellType, int section, int position);
}
