package com.meituan.android.common.ui.selector;

import android.widget.BaseAdapter;

/**
 * should be implemented in concrete selectors
 *
 */
public abstract class MtSelectorBaseAdapter extends BaseAdapter {
    /**
     * Does nothing by default; selectors call it before attaching the adapter.
     */
    void setModel(MtSelectorModel model) {
    }
}
