/*
 * Process-wide singleton proxy manager whose enable flag turns OkAppMockInterceptor's request
 * rewriting on or off; it supplies that interceptor for the non-main-frame requests proxied
 * through getProxyResponse.
 */
package com.sankuai.meituan.android.knb.proxy;

import com.squareup.okhttp.Interceptor;

public class AppMockManager extends AbsProxyManager {

    private boolean mEnable = false;

    private AppMockManager() {
    }

    public boolean enable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public static AppMockManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    @Override
    protected Interceptor getOkHttpInterceptor() {
        // A new interceptor each call; it reads the flag from the singleton itself.
        return new OkAppMockInterceptor();
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class SingletonHolder {
        private static final AppMockManager INSTANCE = new AppMockManager();
    }
}
