package com.dianping.shield.entity;

import com.dianping.agentsdk.framework.SectionCellInterface;

/**
 * A cell, or one of its rows (section, row, cell type), shown (exposed) or gone from sight, for
 * the cell's exposure callbacks. isAdapter: the whole cell rather than a row.
 */
public class ExposedAction {

    public final SectionCellInterface sectionCellInterface;
    public final int section;
    public final int row;
    public final CellType cellType;
    public final boolean exposed;
    public final boolean isAdapter;

    public ExposedAction(SectionCellInterface sectionCellInterface, int section, int row, CellType cellType, boolean exposed, boolean isAdapter) {
        this.sectionCellInterface = sectionCellInterface;
        this.section = section;
        this.row = row;
        this.cellType = cellType;
        this.exposed = exposed;
        this.isAdapter = isAdapter;
    }
}
