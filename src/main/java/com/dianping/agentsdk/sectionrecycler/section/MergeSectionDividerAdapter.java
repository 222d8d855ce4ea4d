package com.dianping.agentsdk.sectionrecycler.section;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The adapter that merges the page's piece adapters into one list with their dividers. Only its
 * view holder is used in the app: nothing here creates the merged adapter.
 */
public class MergeSectionDividerAdapter {

    /** The holder of a row's view, as every piece adapter creates and binds it. */
    public static class BasicHolder extends RecyclerView.ViewHolder {

        public BasicHolder(View itemView) {
            super(itemView);
        }
    }
}
