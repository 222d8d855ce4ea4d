/*
 * Listeners handed to smooth scrolls, notified when a scroll starts and ends.
 */
package com.dianping.agentsdk.sectionrecycler.layoutmanager;

public interface OnSmoothScrollListener {
    void onScrollStart();
    void onScrollEnd();
}
