/*
 * Keeps recent raw measurement cells in one list per network type, newest first, bounded by a
 * caller-supplied buffer size. It turns them into averages whose weights halve with each whole
 * second of age. fillStatusData splits one type's cells by category into two sub-lists and writes
 * their averages into long-link or short-link status data. getAverage averages every cell of a
 * type. A running count across all lists backs size().
 */
package com.dianping.nvnetwork.shark.monitor;

import android.util.SparseArray;

import com.dianping.nvnetwork.shark.monitor.longlink.LongLinkNetStatusData;
import com.dianping.nvnetwork.shark.monitor.shortlink.ShortLinkNetStatusData;

import java.util.LinkedList;

/**
 * 保存 Shark 原始网络缓存数据, 按网络类型分组, 最新的数据位于链表头部
 */
public class RawNetDataCache {

    /**
     * Age limit in whole seconds; the first cell beyond it ends the averaging.
     */
    private static final int MAX_CELL_AGE_SECONDS = 5;

    /**
     * Keyed by the network type stamped on each cell at creation.
     */
    private final SparseArray<LinkedList<RawNetDataCell>> cellsByType = new SparseArray<>(8);

    public void fillStatusData(BaseNetStatusData statusData, long nowTime, int resourceType) {
        if (statusData == null) {
            return;
        }
        LinkedList<RawNetDataCell> cells = cellsByType.get(resourceType);
        // With no cells for this type, the status data's existing averages are left untouched.
        if (cells == null || cells.isEmpty()) {
            return;
        }
        // Long-link data uses only LONG_LINK_1 and LONG_LINK_2 cells; cells of any other category
        // are ignored here.
        if (statusData instanceof LongLinkNetStatusData) {
            LongLinkNetStatusData longLinkStatusData = (LongLinkNetStatusData) statusData;

            LinkedList<RawNetDataCell> llSubCells = new LinkedList<>();
            LinkedList<RawNetDataCell> lhSubCells = new LinkedList<>();

            for (RawNetDataCell cell : cells) {
                int type = cell.getType();
                if (type == RawNetDataCell.TYPE_LONG_LINK_1) {
                    llSubCells.add(cell);
                } else if (type == RawNetDataCell.TYPE_LONG_LINK_2) {
                    lhSubCells.add(cell);
                }
            }

            longLinkStatusData.firstTypeAverage = weightedAverage(llSubCells, nowTime);
            longLinkStatusData.secondTypeAverage = weightedAverage(lhSubCells, nowTime);
        }
        // Short-link data uses only SHORT_LINK_1 and SHORT_LINK_2 cells; each sub-list stays
        // newest first because it is filled in list order.
        if (statusData instanceof ShortLinkNetStatusData) {
            ShortLinkNetStatusData shortLinkStatusData = (ShortLinkNetStatusData) statusData;

            LinkedList<RawNetDataCell> llSubCells = new LinkedList<>();
            LinkedList<RawNetDataCell> lhSubCells = new LinkedList<>();

            for (RawNetDataCell cell : cells) {
                int type = cell.getType();
                if (type == RawNetDataCell.TYPE_SHORT_LINK_1) {
                    llSubCells.add(cell);
                } else if (type == RawNetDataCell.TYPE_SHORT_LINK_2) {
                    lhSubCells.add(cell);
                }
            }

            shortLinkStatusData.firstTypeAverage = weightedAverage(llSubCells, nowTime);
            shortLinkStatusData.secondTypeAverage = weightedAverage(lhSubCells, nowTime);
        }
    }

    /**
     * 简单加权平均
     * 1秒：1/2 ; 2秒：1/4
     */
    public double getAverage(long nowTime, int resourceType) {
        LinkedList<RawNetDataCell> cells = cellsByType.get(resourceType);
        if (cells == null || cells.isEmpty()) {
            return 0;
        }
        return weightedAverage(cells, nowTime);
    }

    /**
     * Age is truncated to whole seconds and weighted 1/2^age. Example: cells aged 0.4 s with value
     * 100 and 1.7 s with value 200 get ages 0 and 1 and weights 1 and 0.5. That gives (100 + 100)
     * / 1.5 ≈ 133.3.
     */
    private double weightedAverage(LinkedList<RawNetDataCell> cells, long nowTime) {
        if (cells == null || cells.isEmpty()) {
            return 0;
        }
        double avgTotal = 0;
        double weightTotal = 0;
        for (RawNetDataCell cell : cells) {
            int age = (int) ((nowTime - cell.getTimestamp()) / 1000);//计有效数据的时间之差
            // Because lists run newest first, break skips every remaining, older cell. Age 5 is
            // still counted with weight 1/32. A cell with a future timestamp also ends the loop,
            // even if it is the first.
            if (age > MAX_CELL_AGE_SECONDS || age < 0) {//大于5秒或者小于0秒的数据直接抛弃
                break;
            }
            //权值随数据时间按指数衰减
            double weight = 1 / Math.pow(2, age);
            weightTotal += weight;//逐步累加所有的权值
            avgTotal += cell.getValue() * weight;//逐步累加所有的加权有效数据的值
        }
        // The total stays zero when the newest cell is already too old, giving 0.
        if (weightTotal != 0) {
            return avgTotal / weightTotal;
        } else {
            return 0;
        }
    }

    /**
     * 将网测数据存放到配置大小的缓存队列中,超过数量后将清除队尾元素
     */
    public void addCell(RawNetDataCell dataCell, int bufferSize) {
        // bufferSize must be at least 1; with a smaller value and an empty list, removeLast throws
        // NoSuchElementException. Only one cell is dropped per add, so a list longer than a
        // reduced bufferSize keeps its length.
        LinkedList<RawNetDataCell> cells = cellsByType.get(dataCell.getNetworkType());
        if (cells == null) {
            cells = new LinkedList<>();
            cellsByType.put(dataCell.getNetworkType(), cells);
        }
        if (cells.size() >= bufferSize) {
            //如果缓存超过了设置的数量值,erase掉队尾的数据
            cells.removeLast();
            cellCount--;
        }
        cells.addFirst(dataCell);
        cellCount++;
    }


    public void clear() {
        cellsByType.clear();
        cellCount = 0;
    }

    /**
     * Total cells across all network types, kept in step by addCell and clear.
     */
    private int cellCount;

    public int size() {
        return cellCount;
    }

}
