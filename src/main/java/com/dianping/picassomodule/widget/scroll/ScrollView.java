package com.dianping.picassomodule.widget.scroll;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The scroll widget whose styles a ScrollStyleEventStrategy lays out; its items come from a ScrollAdapter.
 */
public class ScrollView extends FrameLayout {

    public ScrollView(Context context) {
        super(context);
    }

    /** The adapter that gives the scroll widget its item views. */
    public abstract static class ScrollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    }
}
