package com.dianping.picassomodule.widget.tab;

/**
 * Why a tab became selected: the user clicked it, or new props from the page selected it.
 */
public enum TabSelectReason {
    USER_CLICK,
    UPDATE_PROPS
}
