package com.dianping.shield.feature;

import android.view.View;

/**
 * Makes the views a page shows while it loads, loads more, or finds nothing or fails.
 */
public interface LoadingAndLoadingMoreCreator {
    View loadingView();

    View loadingFailedView();

    View emptyView();

    View loadingMoreView();

    View loadingMoreFailedView();
}
