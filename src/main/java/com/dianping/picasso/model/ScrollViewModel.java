package com.dianping.picasso.model;

/**
 * The model of a scroll view; an offset left null is not tracked.
 */
public class ScrollViewModel extends PicassoModel {
    public Float contentOffsetX;
    public Float contentOffsetY;
}
