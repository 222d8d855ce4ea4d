package com.dianping.picassomodule.widget.cssgrid;

/**
 * One item of a grid: its cell (row, column and spans, or a named area) and its inner padding. A row
 * or column of -1 (the default) lets GridDrawInfo place the item in the next free cell.
 */
public class GridItemDescription {
    public String areaName;
    public int row = -1;
    public int column = -1;
    public int rowSpan = 1;
    public int columnSpan = 1;
    public float paddingLeft;
    public float paddingTop;
    public float paddingRight;
    public float paddingBottom;
}
