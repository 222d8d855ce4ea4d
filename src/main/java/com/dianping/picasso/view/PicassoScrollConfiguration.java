/*
 * Holds three public boolean flags for scroll setup: nested scrolling, a refresh listener, and
 * direction-change actions.
 */
package com.dianping.picasso.view;

public class PicassoScrollConfiguration {

    public boolean supportNestScroll ;

    public boolean needRefreshListener;

    public boolean needDirectionChangeAction;

    /**
     * needRefreshListener is not assigned here, so it keeps Java's default false, and nested
     * scrolling is always off.
     */
    public PicassoScrollConfiguration(boolean needDirectionChangeAction) {
        this.supportNestScroll = false;
        this.needDirectionChangeAction = needDirectionChangeAction;
    }

    public PicassoScrollConfiguration(boolean supportNestScroll,boolean needRefreshListener,boolean needDirectionChangeAction) {
        this.supportNestScroll = supportNestScroll;
        this.needRefreshListener = needRefreshListener;
        this.needDirectionChangeAction = needDirectionChangeAction;
    }
}
