/*
 * Describes one displayed marker unit: its show type (1 group, 3 single, 4 other), its side, and
 * the camera items it shows. ElectronicEyeMarkerHelper reads all three. getMinPriority picks the
 * lowest positive item priority, which the helper turns into a collision tag type.
 */
package com.meituan.sankuai.navisdk_ui.map.electroniceye;

import com.meituan.sankuai.navisdk.utils.ListUtils;

import java.util.ArrayList;
import java.util.List;

public class ElectronicEyeShowInfo {
    /**
     * Returns the list itself. A TYPE_SINGLE marker reads element 0, and a group bubble reads
     * elements 0 and 1.
     */
    public List <ElectronicEyeItemInfo> getItems() {
        return items;
    }

    //1 多摄像头 3单摄像头 4 其他
    private int showType;
    //方向
    private int side;
    /**
     * Starts as an empty list. setItems swaps in the caller's list reference.
     */
    private List <ElectronicEyeItemInfo> items = new ArrayList <>();

    /**
     * Skips null items and priorities of 0 or less. For example, priorities [0, 3, 2] give 2, and
     * [0, -1] give -1, meaning no priority.
     */
    public int getMinPriority() {
        int minPriority = -1;
        for (int i = 0; i < ListUtils.listSize(items); i++) {
            ElectronicEyeItemInfo item = ListUtils.getListElement(items, i);
            if (item == null) {
                continue;
            }
            if (item.getPriorityType() > 0) {
                if (minPriority == -1 || item.getPriorityType() < minPriority) {
                    minPriority = item.getPriorityType();
                }
            }
        }
        return minPriority;
    }

    public int getShowType() {
        return showType;
    }

    public int getSide() {
        return side;
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }

    /**
     * Stores the given reference, so later changes to the caller's list show up here.
     */
    public void setItems(List<ElectronicEyeItemInfo> items) {
        this.items = items;
    }

    /**
     * The marker helper treats 1 as a left bubble and 2 as right, and builds group icons only for
     * those two values.
     */
    public void setSide(int side) {
        this.side = side;
    }
}
