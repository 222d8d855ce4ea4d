package com.dianping.shield.theme;

import android.content.Context;
import android.view.View;

/**
 * The loading, failure and empty views used when the page-container theme gives none: the dotted
 * loading text, the failure row and the empty view of this package.
 */
public class LoadingDefaultCreator implements LoadingCreator {

    public static final LoadingDefaultCreator INSTANCE = new LoadingDefaultCreator();

    @Override
    public View createLoadingView(Context context) {
        return new LoadingView(context);
    }

    @Override
    public View createLoadingFailedView(Context context) {
        return new FailedView(context);
    }

    @Override
    public View createEmptyView(Context context) {
        return new ErrorEmptyView(context);
    }

    @Override
    public View createLoadingMoreView(Context context) {
        return new LoadingView(context);
    }

    @Override
    public View createLoadingMoreFailedView(Context context) {
        return new FailedView(context);
    }
}
