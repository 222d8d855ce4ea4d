package com.dianping.picassomodule.widget.cssgrid;

/**
 * The size of one column or row track: fixed pixels, a percentage of the grid, or a weight of
 * what is left.
 */
public class GridTemplateDescription {
    public enum GridTemplateStyle {
        GRID_TEMPLATE_STYLE_PIXEL,
        GRID_TEMPLATE_STYLE_PERCENTAGE,
        GRID_TEMPLATE_STYLE_WEIGHT
    }

    public GridTemplateStyle style;
    public float pixel;
    public float percentage;
    public float weight;
}
