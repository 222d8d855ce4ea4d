package com.dianping.shield.node.cellnode;

/**
 * One item that a Shield list shows: the data it shows, in the row that holds it (none for a node
 * that floats alone).
 */
public class ShieldDisplayNode {

    public ShieldRow rowParent;
    public Object data;
}
