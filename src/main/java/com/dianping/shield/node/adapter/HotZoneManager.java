/*
 * Base of the hot-zone reporters. On each location change it takes the position-to-location map
 * inherited from ViewLocationChangeProcessor and looks up the display node at each position
 * through the node list. It keeps only boundary locations unless that filter is switched off, then
 * passes the result with the scroll direction to the subclass's reportHotZones.
 */
package com.dianping.shield.node.adapter;

import android.util.SparseArray;

import androidx.recyclerview.widget.RecyclerView;

import com.dianping.shield.entity.HotZoneYRange;
import com.dianping.shield.entity.ScrollDirection;
import com.dianping.shield.node.adapter.hotzone.HotZoneInfo;
import com.dianping.shield.node.adapter.hotzone.HotZoneLocation;
import com.dianping.shield.node.adapter.status.ViewLocationRectInterface;
import com.dianping.shield.node.cellnode.ShieldDisplayNode;

import java.util.ArrayList;

public abstract class HotZoneManager extends ViewLocationChangeProcessor<ShieldDisplayNode> {
    private NodeList nodeList;
    /**
     * False until setEnabled(true) is called; no report is made while it is false.
     */
    private boolean enabled;
    private RecyclerView recyclerView;
    private boolean suppressReport = false;

    /**
     * When true, only the BT_BE, BT_BT, US_BE and US_BT locations are reported.
     */
    private boolean filterBoundaryLocations = true;

    HotZoneManager(ViewLocationRectInterface viewLocationRectInterface) {
        super(viewLocationRectInterface);
    }

    /**
     * Returns null when no list is set or the position lies outside it.
     */
    private ShieldDisplayNode getNodeAt(int position) {
        if (position < 0 || nodeList == null || position >= nodeList.size()) {
            return null;
        }
        return nodeList.getElement(position);
    }

    /**
     * 处理最终上报数组
     */
    private void collectHotZones(SparseArray<HotZoneLocation> positionLocations, ScrollDirection scrollDirection) {
        // SparseArray yields positions in ascending order; a position without a node ends the loop
        // and drops all later ones. The list may be empty after filtering and is passed on anyway;
        // both subclasses here return early on an empty list.
        if (positionLocations.size() == 0) {
            return;
        }
        ArrayList<HotZoneInfo> hotZoneLocationBeans = new ArrayList<>();

        for (int i = 0; i < positionLocations.size(); i++) {
            int index = positionLocations.keyAt(i);
            HotZoneLocation hotZoneLocation = positionLocations.valueAt(i);
            ShieldDisplayNode shieldDisplayNode = getNodeAt(index);
            //如果shieldDisplayNode为空则丢弃
            if (shieldDisplayNode == null) {
                break;
            }
            if (filterBoundaryLocations) {
                if (hotZoneLocation == HotZoneLocation.BT_BE || hotZoneLocation == HotZoneLocation.BT_BT || hotZoneLocation == HotZoneLocation.US_BE || hotZoneLocation == HotZoneLocation.US_BT) {
                    hotZoneLocationBeans.add(new HotZoneInfo(shieldDisplayNode, hotZoneLocation));
                }
            } else {
                hotZoneLocationBeans.add(new HotZoneInfo(shieldDisplayNode, hotZoneLocation));
            }
        }
        reportHotZones(hotZoneLocationBeans, scrollDirection);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    void setNodeList(NodeList nodeList) {
        this.nodeList = nodeList;
    }


    public void setFilterBoundaryLocations(boolean filterBoundaryLocations) {
        this.filterBoundaryLocations = filterBoundaryLocations;
    }

    public void setSuppressReport(boolean suppressReport) {
        this.suppressReport = suppressReport;
    }

    @Override
    public void processLocationChange(ScrollDirection scrollDirection) {
        if (!this.enabled || this.suppressReport) {
            return;
        }
        collectHotZones(map.locations, scrollDirection);
    }

    public abstract HotZoneYRange getYRange();

    public abstract void reportHotZones(ArrayList<HotZoneInfo> hotZoneLocationBeans, ScrollDirection scrollDirection);


}
