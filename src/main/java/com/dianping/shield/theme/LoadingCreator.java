package com.dianping.shield.theme;

import android.content.Context;
import android.view.View;

/**
 * A theme's maker of the loading, load-more, failure and empty views.
 */
public interface LoadingCreator {
    View createLoadingView(Context context);

    View createLoadingFailedView(Context context);

    View createEmptyView(Context context);

    View createLoadingMoreView(Context context);

    View createLoadingMoreFailedView(Context context);
}
