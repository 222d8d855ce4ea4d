package com.dianping.picassomodule.widget.cssgrid;

/**
 * A laid-out track: its template and its resolved size.
 */
public class GridTemplateDrawInfo {
    public GridTemplateDescription template;
    public float size;
}
