package com.dianping.picassomodule.widget.cssgrid;

import java.util.List;

/**
 * What a grid section asks for: its items, its column and row tracks (or named areas), the gaps,
 * padding and separator lines. GridDrawInfo lays it out.
 */
public class GridDescription implements Cloneable {
    public List<GridItemDescription> items;
    /** Named areas by row and column; an item with an areaName takes the cells of its name. */
    public String[][] areas;
    public int columnCount;
    public int rowCount;
    public List<GridTemplateDescription> columnTemplates;
    public List<GridTemplateDescription> rowTemplates;
    public float columnGap;
    public float rowGap;
    public float paddingLeft;
    public float paddingTop;
    public float paddingRight;
    public float paddingBottom;
    public float width;
    public float height;
    public GridSeperationLineDescription separationLine;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
