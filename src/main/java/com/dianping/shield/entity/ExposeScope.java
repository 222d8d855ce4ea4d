package com.dianping.shield.entity;

/**
 * How much of a row (or a cell) must be on screen for it to count as shown: any pixel of it (PX),
 * or all of it (COMPLETE).
 */
public enum ExposeScope {
    PX,
    COMPLETE
}
