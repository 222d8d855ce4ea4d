package com.dianping.shield.feature;

import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/**
 * A cell told as a section's extra header or footer row comes into sight to a scope or goes out.
 */
public interface ExtraCellMoveStatusInterface {

    void onExtraCellMoveStatusChanged(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, CellType cellType);
}
