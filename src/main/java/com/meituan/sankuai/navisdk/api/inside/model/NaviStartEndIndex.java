package com.meituan.sankuai.navisdk.api.inside.model;

/**
 * Indexes into the current path's points around the next manoeuvre: the end of the previous one,
 * the entrance (start) and exit (end) of this one, and the start of the next one. -1 marks an
 * index that is not known.
 */
public class NaviStartEndIndex {

    protected int previousIndex = -1;
    protected int startIndex;
    protected int endIndex;
    protected int nextIndex = -1;
    /**
     * The entrance and exit as given, kept even where a subclass reports other indexes.
     */
    protected int startMarker;
    protected int endMarker;

    public NaviStartEndIndex(int startIndex, int endIndex) {
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.startMarker = startIndex;
        this.endMarker = endIndex;
    }

    public NaviStartEndIndex(int previousIndex, int startIndex, int endIndex, int nextIndex) {
        this(startIndex, endIndex);
        this.previousIndex = previousIndex;
        this.nextIndex = nextIndex;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getEndIndex() {
        return endIndex;
    }

    public void setStartIndex(int index) {
        startIndex = index;
    }

    public void setEndIndex(int index) {
        endIndex = index;
    }

    public int getPreviousIndex() {
        return previousIndex;
    }
}
