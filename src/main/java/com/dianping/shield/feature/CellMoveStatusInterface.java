package com.dianping.shield.feature;

import com.dianping.shield.entity.ExposeScope;
import com.dianping.shield.entity.ScrollDirection;

/**
 * A cell told as each of its rows comes into sight to a scope or goes out of it.
 */
public interface CellMoveStatusInterface {

    void onCellMoveStatusChanged(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row);
}
