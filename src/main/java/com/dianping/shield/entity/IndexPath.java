package com.dianping.shield.entity;

/**
 * Where an item sits in a Shield list: its section, its row in the section, and its index inside
 * the row.
 */
public class IndexPath {

    public int section;
    public int row;
    public int index;
}
