package com.dianping.shield.entity;

/**
 * How the page moved when its exposure and hot zones are worked out: not at all, or back to a page
 * that was left.
 */
public enum ScrollDirection {
    STATIC,
    PAGE_BACK
}
