package com.dianping.picassomodule.widget.cssgrid;

/**
 * One cell of a laid-out grid: the item in it and its separator lines to the right and below.
 */
public class GridCubeInfo {
    public int itemIndex;
    public boolean showRightLine;
    public boolean showBottomLine;
    public final Line rightLine = new Line();
    public final Line bottomLine = new Line();

    public static class Line {
        public float startX;
        public float startY;
        public float endX;
        public float endY;
    }
}
