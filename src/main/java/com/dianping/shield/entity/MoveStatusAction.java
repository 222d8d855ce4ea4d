package com.dianping.shield.entity;

import com.dianping.shield.feature.CellMoveStatusInterface;
import com.dianping.shield.feature.ExtraCellMoveStatusInterface;
import com.dianping.shield.feature.MoveStatusInterface;

/**
 * A cell, or one of its rows, coming into sight to a scope or going out of it, held for the one
 * listener (cell, row or extra row) that it is for.
 */
public class MoveStatusAction {

    public final ExposeScope exposeScope;
    public final ScrollDirection scrollDirection;
    public final int section;
    public final int row;
    public final CellType cellType;
    public final boolean exposed;
    public final boolean isAdapter;

    public MoveStatusInterface moveStatusInterface;
    public CellMoveStatusInterface cellMoveStatusInterface;
    public ExtraCellMoveStatusInterface extraCellMoveStatusInterface;

    public MoveStatusAction(ExposeScope exposeScope, ScrollDirection scrollDirection, int section, int row, CellType cellType, boolean exposed, boolean isAdapter) {
        this.exposeScope = exposeScope;
        this.scrollDirection = scrollDirection;
        this.section = section;
        this.row = row;
        this.cellType = cellType;
        this.exposed = exposed;
        this.isAdapter = isAdapter;
    }
}
