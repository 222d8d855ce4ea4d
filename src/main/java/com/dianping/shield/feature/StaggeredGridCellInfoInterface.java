package com.dianping.shield.feature;

/**
 * A cell whose sections are laid out as tiles in a staggered grid: the number of columns of each.
 */
public interface StaggeredGridCellInfoInterface {

    int getSpanCount(int section);
}
