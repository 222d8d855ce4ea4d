package com.dianping.picassomodule.widget.cssgrid;

/**
 * Where an item was placed (cell and spans) and its bounds; an autoHeight item waits for its
 * measured content height.
 */
public class GridItemDrawInfo {
    public boolean placed;
    public int row;
    public int column;
    public int rowSpan;
    public int columnSpan;
    public float x;
    public float y;
    public float width;
    public float height;
    public float contentWidth;
    public float contentHeight;
    public boolean autoHeight;
}
