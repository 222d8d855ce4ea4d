package com.dianping.agentsdk.pagecontainer;

/**
 * Told as a page container's list scrolls: the first row in sight, its top offset, and whether the
 * user's finger moves the list.
 */
public interface FirstItemScrollListener {
    void onFirstItemScroll(int firstItem, int offset, boolean userScroll);
}
