package com.dianping.shield.node.itemcallbacks;

import android.util.SparseArray;

import com.dianping.agentsdk.framework.BackgroundViewInfo;

/**
 * Told of the page's section background views, by the list position they stand at.
 */
public interface SectionBgViewMapCallback {
    void onBgViewMapUpdated(SparseArray<BackgroundViewInfo> backgroundViews);
}
