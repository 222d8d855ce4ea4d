package com.dianping.picasso.view.scroller;

/**
 * A container inside a Picasso scroll view: the scroll view stops it intercepting touches while it scrolls.
 */
public interface PicassoScrollViewParentInterface {
    void disableParentIntercept(boolean disable);
}
