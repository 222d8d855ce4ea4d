/*
 * Reports hot zones as section and row positions. reportHotZones turns each reported node into a
 * cell info and keeps those inside the ranges set by the observed cell infos. It sends the kept
 * list, or every zone when none are observed, to the status interface. On the first kept zone, the
 * last row of that node's cell is appended to the observed list as a closing bound;
 * hasAddedCellInfo is only ever set to true, so this happens once per manager.
 */
package com.dianping.shield.node.adapter;

import android.util.Log;

import com.dianping.shield.entity.CellInfo;
import com.dianping.shield.entity.CellType;
import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.feature.HotZoneItemStatusInterface;
import com.dianping.shield.node.adapter.hotzone.CellHotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.HotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.ViewLocationRectInterface;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;
import com.dianping.shield.node.cellnode.ShieldViewCell;

import java.util.ArrayList;

public class HotZoneItemManager extends HotZoneManager {
    protected ArrayList<CellInfo> cellInfos;
    protected HotZoneItemStatusInterface statusInterface;
    protected ArrayList<CellHotZoneInfo> cellHotZones = new ArrayList<>();
    protected ArrayList<CellHotZoneInfo> filteredCellHotZones = new ArrayList<>();
    protected boolean hasAddedCellInfo = false;

    public HotZoneItemManager(ViewLocationRectInterface viewLocationRectInterface) {
        super(viewLocationRectInterface);
    }

    public void setStatusInterface(HotZoneItemStatusInterface statusInterface) {
        // Keeps the list returned by the interface itself, so cells appended by addCellInfo go
        // into that same list.
        this.statusInterface = statusInterface;
        cellInfos = statusInterface.getObservedCellInfos();
    }

    /**
     * Appends the last row of the last section of the node's cell: three sections with four rows
     * in the last give section 2, row 3, and an empty last section gives row 0.
     */
    private void addCellInfo(ShieldDisplayNode shieldDisplayNode) {
        ShieldViewCell agent = shieldDisplayNode.rowParent.sectionParent.cellParent;
        int lastSection = agent.shieldSections.size() - 1;
        int lastRow = 0;
        if (agent.getSection(lastSection).shieldRows.size() > 0) {
            lastRow = agent.getSection(lastSection).shieldRows.size() - 1;
        }
        CellInfo lastCellInfo = createCellInfo(lastSection, lastRow);
        cellInfos.add(lastCellInfo);

        hasAddedCellInfo = true;
    }

    /**
     * Maps rows from 0 upward to normal, -1 to header and -2 to footer; any other negative row
     * leaves the type null.
     */
    private CellInfo createCellInfo(int section, int row) {
        CellType cellType = null;

        if (row >= 0) {
            cellType = CellType.NORMAL;
        } else if (row == -1) {
            cellType = CellType.HEADER;
        } else if (row == -2) {
            cellType = CellType.FOOTER;
        }
        return new CellInfo(section, row, cellType);
    }

    private CellInfo buildCellInfo(ShieldDisplayNode shieldDisplayNode) {
        // Row -1 marks a header and -2 a footer. Indices from 0 up are normal rows.
        int row = shieldDisplayNode.rowParent.getRowIndex();
        int section = shieldDisplayNode.rowParent.sectionParent.getSectionIndex();
        CellType cellType = null;

        if (row >= 0) {
            cellType = CellType.NORMAL;
        } else if (row == -1) {
            cellType = CellType.HEADER;
        } else if (row == -2) {
            cellType = CellType.FOOTER;
        }
        return new CellInfo(section, row, cellType);
    }

    /**
     * Reads consecutive entries as ranges: a cell is inside when it is at or after the start, by
     * section then row, and its section is not past the next entry's section, whose row is not
     * checked. A single entry has no end, and the loop bound of at least 1 still checks it. With
     * (1,0) and (3,2), cell (3,5) is inside and (4,0) is not; with only (1,0), (5,7) is inside.
     */
    private boolean containsCellInfo(ArrayList<CellInfo> cellInfos, CellInfo reportCellInfo) {
        if (cellInfos.size() == 0) {
            return false;
        }

        for (int i = 0; i < Math.max(cellInfos.size() - 1, 1); i++) {
            CellInfo startInfo = cellInfos.get(i);
            CellInfo endInfo = cellInfos.size() > 1 ? cellInfos.get(i + 1) : null;

            boolean afterStart = reportCellInfo.section > startInfo.section
                    || (reportCellInfo.section == startInfo.section && reportCellInfo.row >= startInfo.row);
            if (afterStart && (endInfo == null || reportCellInfo.section <= endInfo.section)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public HotZoneYRange getYRange() {
        if (statusInterface != null) {
            return statusInterface.getItemHotZoneYRange();
        }
        return null;
    }

    @Override
    public void reportHotZones(ArrayList<HotZoneInfo> hotZoneLocationBeans, ScrollDirection scrollDirection) {
        // The lists are fields cleared on each report, so the interface gets the same list objects
        // every time; a null node ends the loop and drops the remaining entries.
        if (hotZoneLocationBeans.size() == 0 || statusInterface == null) {
            return;
        }
        cellHotZones.clear();
        filteredCellHotZones.clear();

        for (int i = 0; i < hotZoneLocationBeans.size(); i++) {
            HotZoneLocation hotZoneLocation = hotZoneLocationBeans.get(i).location;
            ShieldDisplayNode shieldDisplayNode = hotZoneLocationBeans.get(i).node;
            if (shieldDisplayNode == null) {
                break;
            }
            CellInfo reportCellInfo = buildCellInfo(shieldDisplayNode);
            CellHotZoneInfo cellHotZoneInfo = new CellHotZoneInfo(reportCellInfo, hotZoneLocation);

            if (containsCellInfo(cellInfos, reportCellInfo)) {
                if (!hasAddedCellInfo) {
                    addCellInfo(shieldDisplayNode);
                }
                filteredCellHotZones.add(cellHotZoneInfo);
            }

            cellHotZones.add(cellHotZoneInfo);

            Log.d("tab", "--------------前indexsection" + cellHotZoneInfo.cellInfo.section + "row" + cellHotZoneInfo.cellInfo.row + "Location" + cellHotZoneInfo.location);
        }

        if (cellInfos.size() > 0) {
            statusInterface.onItemHotZoneChanged(filteredCellHotZones, scrollDirection);
        } else {
            statusInterface.onItemHotZoneChanged(cellHotZones, scrollDirection);
        }
    }
}
