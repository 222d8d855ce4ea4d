package com.sankuai.xm.imui.common.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The banner that a chat page shows between its title bar and its messages.
 */
public interface IBannerAdapter {
    View onCreateView(LayoutInflater inflater, ViewGroup parent);

    /**
     * True when the banner lies over the message list instead of above it.
     */
    boolean isOverlay();

    void onDestroy();
}
