package com.meituan.android.mrn.component.listview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

/**
 * The list's pull header: told of each pull step by MRNListPullToRefreshBaseLayout.
 */
public abstract class MRNListLoadingView extends FrameLayout {

    public MRNListLoadingView(Context context) {
        super(context);
    }

    /** Back to the idle header. */
    public abstract void reset();

    /** A released pull refreshes. */
    public abstract void showRefreshing();

    /** The refresh is complete. */
    public abstract void startRefreshing();

    /** The pull's distance as a share of the header's full height. */
    public abstract void onPullProgress(float percent);

    public abstract void onRelease();

    public abstract void onStop();

    public abstract void setFrameImageBackground(Drawable drawable);

    public abstract void setFrameImageVisibility(int visibility);

    public abstract void setPullImageDrawable(Drawable drawable);

    public abstract void setPullImage(Drawable drawable, boolean hasCustomPullImage);

    public abstract void setPullImageVisibility(int visibility);
}
