package com.meituan.android.mrn.monitor;

/**
 * Hears the first-screen (FMP) times a page's time logger settles on: by layout fill rate and by
 * interaction, each with its count of counted tree nodes, and the marking of the bottom element.
 */
public interface IFsTimeChangeListener {

    void setFmpByLayout(long fmpByLayout);

    void setFmpByLayoutTreeNode(long nodeCount);

    void setFmpByInteraction(long fmpByInteraction);

    void setFmpByInteractionTreeNode(long nodeCount);

    void onBottomElementMarked();
}
