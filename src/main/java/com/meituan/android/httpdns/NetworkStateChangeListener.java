package com.meituan.android.httpdns;

interface NetworkStateChangeListener {
    /**
     * 网络发生变化 联网状态已经更新完了
     *
     * @param status     状态
     * @param isProxyUse 是否有代理 true 有代理
     */
    void onNetworkStateChanged(NetState status, boolean isProxyUse);

}
