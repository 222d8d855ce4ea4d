package com.dianping.shield.bridge.feature;

import com.dianping.shield.entity.AgentScrollerParams;

/**
 * The features a Shield page shares with all its agents.
 */
public interface ShieldGlobalFeatureInterface {

    void scrollToPositionWithOffset(int position, int offset, boolean smooth);

    void startRefresh();

    void scrollTo(AgentScrollerParams params);
}
