package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * A cell that adds a header row above and a footer row below some of its sections: their view
 * types (header types, then footer types, each counted from 0), views, dividers and floating.
 */
public interface SectionExtraCellInterface {

    boolean hasHeaderForSection(int section);

    boolean hasFooterForSection(int section);

    int getHeaderViewType(int section);

    int getFooterViewType(int section);

    int getHeaderViewTypeCount();

    int getFooterViewTypeCount();

    View onCreateHeaderView(ViewGroup parent, int viewType);

    View onCreateFooterView(ViewGroup parent, int viewType);

    void updateHeaderView(View view, int section, ViewGroup parent);

    void updateFooterView(View view, int section, ViewGroup parent);

    /** The header's divider's left offset; negative for no divider. */
    float getHeaderDividerOffset(int section);

    /** The footer's divider's left offset; negative for no divider. */
    float getFooterDividerOffset(int section);

    boolean isHeaderFloatable(int section);

    boolean isHeaderSticky(int section);

    boolean isFooterSticky(int section);
}
