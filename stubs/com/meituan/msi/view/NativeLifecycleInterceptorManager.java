// Stand-in for the API bridge's lifecycle interceptors of native views: holds none, so each step passes through.
package com.meituan.msi.view;

import com.meituan.msi.lifecycle.IContainerLifeCycle;
import com.meituan.msi.lifecycle.IPageLifecycleCallback;

public class NativeLifecycleInterceptorManager extends IPageLifecycleCallback implements IContainerLifeCycle {
    @Override
    public void onCreate() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    public void dispatchBeforeHide(int pageId) {
    }

    public void dispatchAfterHide(int pageId) {
    }

    public void handlePageBeforeHide(int pageId) {
    }

    public void handlePageAfterHide(int pageId) {
    }
}
