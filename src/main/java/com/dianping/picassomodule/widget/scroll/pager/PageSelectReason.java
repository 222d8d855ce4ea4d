package com.dianping.picassomodule.widget.scroll.pager;

/**
 * Why a page became selected: the first layout, the user's swipe, the auto-play timer, or new
 * props from the page.
 */
public enum PageSelectReason {
    INITIAL,
    USER_SWIPE,
    AUTO_PLAY,
    UPDATE_PROPS
}
