package com.meituan.android.mrn.component.listview;

/**
 * Gets pull-header callbacks; the progress callback also passes the header's current state.
 */
public interface MRNListIPrStateChangedListener {
    /**
     * 下拉头位置发生改变时回调
     * @param prRootView 下拉头根布局
     * @param progress 下拉进度
     */
    public void onPullProgressChanged(MRNListPullToRefreshBaseLayout prRootView, int progress, int state);

    /**
     * 下拉头状态发生改变时回调
     * @param prRootView 下拉头根布局
     * @param state 下拉状态值
     */
    public void onPullStateChanged(MRNListPullToRefreshBaseLayout prRootView, int state);
}
