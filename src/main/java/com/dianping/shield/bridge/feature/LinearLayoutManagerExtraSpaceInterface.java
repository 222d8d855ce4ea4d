package com.dianping.shield.bridge.feature;

/**
 * A linear list layout that lays out rows this many pixels beyond its edges.
 */
public interface LinearLayoutManagerExtraSpaceInterface {

    void setExtraLayoutSpace(int padding);
}
