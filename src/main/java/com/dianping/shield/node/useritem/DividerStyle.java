package com.dianping.shield.node.useritem;

/**
 * How a section shows the dividers of its rows.
 */
public class DividerStyle {

    /**
     * Which row dividers a section keeps: all but the top one, all but the bottom one, only those
     * between rows, the top ones with only the last row's bottom one, or none.
     */
    public enum ShowType {
        NO_TOP,
        NO_BOTTOM,
        MIDDLE,
        TOP_BOTTOM,
        NONE
    }
}
