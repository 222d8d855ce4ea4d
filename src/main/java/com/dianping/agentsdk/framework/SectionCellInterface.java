package com.dianping.agentsdk.framework;

import android.view.View;
import android.view.ViewGroup;

/**
 * An agent's cell, which a piece adapter shows in the page's list: its sections, each of some
 * rows, and a view for each row by its view type. What more it can do (expose, report
 * move status, extra cells) it says by the feature interfaces it also implements.
 */
public interface SectionCellInterface {

    int getSectionCount();

    int getRowCount(int section);

    int getViewType(int section, int row);

    View onCreateView(ViewGroup parent, int viewType);

    void updateView(View view, int section, int row, ViewGroup parent);
}
