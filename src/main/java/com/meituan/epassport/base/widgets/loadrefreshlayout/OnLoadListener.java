/*
 * Single-method callback for a load-more request; the interface holds no state.
 */
package com.meituan.epassport.base.widgets.loadrefreshlayout;

/**
 * 上拉到底时加载更多的回调，由 EpassportRefreshLayout 触发
 */
public interface OnLoadListener {
    void onLoad();
}
