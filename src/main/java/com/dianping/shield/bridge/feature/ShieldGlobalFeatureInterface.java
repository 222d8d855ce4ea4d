package com.dianping.shield.bridge.feature;

/**
 * The features a Shield page shares with all its agents.
 */
public interface ShieldGlobalFeatureInterface {

    void scrollToPositionWithOffset(int position, int offset, boolean smooth);

    void startRefresh();
}
