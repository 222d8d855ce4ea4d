package com.dianping.picasso.view.nest;

/**
 * A scrolling Picasso container that a nested list hands a drag to: the list walks up its parents
 * and gives the event to the first one that scrolls on the drag's axis.
 */
public interface PicassoEventBubbleInterface {

    boolean isScrollEnabled();

    /**
     * The axis this container scrolls on; -1 takes either axis.
     */
    int orientation();

    void setEventBubbleEnable(boolean enable);
}
