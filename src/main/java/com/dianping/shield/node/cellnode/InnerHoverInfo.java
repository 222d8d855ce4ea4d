package com.dianping.shield.node.cellnode;

/**
 * How a node hovers over the list.
 */
public class InnerHoverInfo {

    public enum HoverType {
        HOVER_NORMAL
    }
}
