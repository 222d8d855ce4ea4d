package com.dianping.agentsdk.pagecontainer;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A page container whose cells lie in a RecyclerView: listeners hear the list's scrolls.
 */
public interface RecyclerViewPageContainerInterface {

    void addOnScrollListener(RecyclerView.OnScrollListener listener);
}
