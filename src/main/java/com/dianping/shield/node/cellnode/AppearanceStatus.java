package com.dianping.shield.node.cellnode;

/**
 * How much of a row is on screen.
 */
public enum AppearanceStatus {
    INVISIBLE,
    PARTLY_VISIBLE,
    FULLY_VISIBLE
}
