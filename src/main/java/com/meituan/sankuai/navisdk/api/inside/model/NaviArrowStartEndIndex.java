/*
 * Adds a separate arrow range on top of the base start/end pair: the overridden start and end
 * getters and setters read and write arrowStart and arrowEnd.
 */
package com.meituan.sankuai.navisdk.api.inside.model;

public class NaviArrowStartEndIndex extends NaviStartEndIndex {

    private int arrowStart;
    private int arrowEnd;

    /**
     * current and next go both to the base constructor and into startMarker/endMarker; for example
     * (2, 5, 8, 12) gives indices 2 to 12 and markers 5 and 8.
     */
    public NaviArrowStartEndIndex(int arrowStart, int current, int next, int arrowEnd) {
        super(current, next);
        this.arrowStart = arrowStart;
        this.startMarker = current;
        this.endMarker = next;
        this.arrowEnd = arrowEnd;
    }

    @Override
    public int getEndIndex() {
        return arrowEnd;
    }

    @Override
    public int getStartIndex() {
        return arrowStart;
    }

    @Override
    public void setEndIndex(int index) {
        arrowEnd = index;
    }

    @Override
    public void setStartIndex(int index) {
        arrowStart = index;
    }
}
