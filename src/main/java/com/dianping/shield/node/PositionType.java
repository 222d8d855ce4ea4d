package com.dianping.shield.node;

/**
 * Where a row stands in its section: the first, one between, the last, or the only one.
 */
public enum PositionType {
    FIRST,
    MIDDLE,
    LAST,
    SINGLE
}
