/*
 * Lets callers swap the list's adapter and reach the RecyclerView that lays it out.
 */
package com.dianping.picasso.view.list;

import androidx.recyclerview.widget.RecyclerView;

public interface ListComponentView {
    void setAdapter(RecyclerView.Adapter adapter);

    RecyclerView.Adapter getAdapter();

    RecyclerView getInnerView();
}
