package com.dianping.shield.entity;

/**
 * Where a cell stands in its agent: its section, its row (-1 for the section's header, -2 for its
 * footer) and its kind.
 */
public class CellInfo {

    public int section;
    public int row;
    public CellType cellType;

    public CellInfo(int section, int row, CellType cellType) {
        this.section = section;
        this.row = row;
        this.cellType = cellType;
    }
}
