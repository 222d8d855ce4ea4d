package com.dianping.shield.feature;

/**
 * A page that tells how far its content is scrolled (px from its top).
 */
public interface PositionInfoInterface {

    int currentOffset();
}
