package com.dianping.picassomodule.widget.cssgrid;

/**
 * Which separator lines a grid draws between its cells.
 */
public class GridSeperationLineDescription {
    public enum GridSeperationLineStyle {
        GRID_SERPERATIONLINE_STYLE_NONE,
        GRID_SERPERATIONLINE_STYLE_AVERAGE,
        GRID_SERPERATIONLINE_STYLE_AUTO,
        GRID_SERPERATIONLINE_STYLE_AUTOINCLUDEBLANK
    }

    public GridSeperationLineStyle style;
}
