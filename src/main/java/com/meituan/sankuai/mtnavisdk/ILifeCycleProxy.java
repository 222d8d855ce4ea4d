package com.meituan.sankuai.mtnavisdk;

/**
 * The navigation page's lifecycle, as seen by the dialogs and controllers it opens: they register
 * a listener and are told when the page is destroyed ({@link NaviPage} notifies every listener).
 */
public interface ILifeCycleProxy {

    void registerListener(ILifeCycleListener proxyListener);

    void unregisterListener(ILifeCycleListener proxyListener);

    interface ILifeCycleListener {
        /** The page is being destroyed. */
        void onDestroy();
    }
}
