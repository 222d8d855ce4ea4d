package com.dianping.agentsdk.pagecontainer;

/**
 * Told when the page container's list comes to its top (or leaves it).
 */
public interface OnTopParamsChangeListener {
    void onTopParamsChanged(boolean windowInTop);
}
