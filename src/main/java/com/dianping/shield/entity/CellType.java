package com.dianping.shield.entity;

/**
 * The kind of a cell in a section: a normal row, the section's header or footer, or the
 * loading-more row below the list.
 */
public enum CellType {
    NORMAL,
    HEADER,
    FOOTER,
    LOADING_MORE
}
