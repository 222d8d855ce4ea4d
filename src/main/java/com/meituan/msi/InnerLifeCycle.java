/*
 * Passes container and page lifecycle callbacks on to the three managers given at construction.
 * Container callbacks (create, pause, resume, destroy) reach all three in a fixed order: the call
 * manager, then the event manager, then the native interceptor manager. Page callbacks carry a
 * page id and go only to the call manager and then the interceptor manager. On hide, the
 * interceptor manager also runs its dispatch and page-handling steps after its own callback.
 * Interception asks the call manager first and the interceptor manager second, and stops at the
 * first one that claims the event.
 */
package com.meituan.msi;

import com.meituan.msi.api.ApiCallManager;
import com.meituan.msi.api.ApiEventManager;
import com.meituan.msi.bean.LifecycleData;
import com.meituan.msi.lifecycle.IContainerLifeCycle;
import com.meituan.msi.lifecycle.IPageLifecycle;
import com.meituan.msi.lifecycle.IPageLifecycleCallback;
import com.meituan.msi.view.NativeLifecycleInterceptorManager;

class InnerLifeCycle extends IPageLifecycleCallback
        implements IContainerLifeCycle, IPageLifecycle {
    private final ApiCallManager apiCallManager;
    /**
     * Receives only the container callbacks (create, pause, resume, destroy). No page-level
     * callback in this class reaches it.
     */
    private final ApiEventManager apiEventManager;
    private final NativeLifecycleInterceptorManager nativeLifecycleInterceptorManager;

    /**
     * All three arguments must be non-null. Every callback dereferences them without a check, so a
     * null fails on the first event that uses it.
     */
    public InnerLifeCycle(ApiCallManager apiCallManager, ApiEventManager apiEventManager, NativeLifecycleInterceptorManager nativeLifecycleInterceptorManager) {
        this.apiCallManager = apiCallManager;
        this.apiEventManager = apiEventManager;
        this.nativeLifecycleInterceptorManager = nativeLifecycleInterceptorManager;
    }

    @Override
    public void onCreate() {
        apiCallManager.onCreate();
        apiEventManager.onCreate();
        nativeLifecycleInterceptorManager.onCreate();
    }

    @Override
    public void onPageShow(int pageId) {
        apiCallManager.onAfterShow(pageId, null);
        nativeLifecycleInterceptorManager.onBeforeHide(pageId, null);

        nativeLifecycleInterceptorManager.dispatchBeforeHide(pageId);
    }

    @Override
    public void onPageHide(int pageId) {
        apiCallManager.onAfterHide(pageId, null);
        nativeLifecycleInterceptorManager.onAfterHide(pageId, null);

        nativeLifecycleInterceptorManager.dispatchAfterHide(pageId);
    }

    @Override
    public boolean interceptLifecycle(int pageId, LifecycleData data) {
        // The call manager is asked first. If any API it holds intercepts the event, the native
        // interceptor manager is never consulted.
        if (apiCallManager.interceptLifecycle(pageId, data)) {
            return true;
        }
        if (nativeLifecycleInterceptorManager.interceptLifecycle(pageId, data)) {
            return true;
        }
        return false;
    }

    @Override
    public void onBeforeShow(int pageId, LifecycleData data) {
        apiCallManager.onBeforeShow(pageId, data);
        nativeLifecycleInterceptorManager.onBeforeShow(pageId, data);
    }

    @Override
    public void onAfterShow(int pageId, LifecycleData data) {
        apiCallManager.onAfterShow(pageId, data);
        nativeLifecycleInterceptorManager.onAfterShow(pageId, data);
    }

    @Override
    public void onBeforeHide(int pageId, LifecycleData data) {
        apiCallManager.onBeforeHide(pageId, data);
        nativeLifecycleInterceptorManager.onBeforeHide(pageId, data);
        // After its own onBeforeHide, the interceptor manager runs dispatchBeforeHide and then
        // handlePageBeforeHide for the same page. That gives three calls in a fixed order, all
        // after the call manager has been notified.
        nativeLifecycleInterceptorManager.dispatchBeforeHide(pageId);
        nativeLifecycleInterceptorManager.handlePageBeforeHide(pageId);
    }

    @Override
    public void onAfterHide(int pageId, LifecycleData data) {
        apiCallManager.onAfterHide(pageId, data);
        nativeLifecycleInterceptorManager.onAfterHide(pageId, data);
        // This mirrors onBeforeHide: onAfterHide, then dispatchAfterHide, then
        // handlePageAfterHide, all on the interceptor manager after the call manager.
        nativeLifecycleInterceptorManager.dispatchAfterHide(pageId);
        nativeLifecycleInterceptorManager.handlePageAfterHide(pageId);
    }

    @Override
    public void onLifecycleEvent(int pageId, LifecycleData data) {
        apiCallManager.onLifecycleEvent(pageId, data);
        nativeLifecycleInterceptorManager.onLifecycleEvent(pageId, data);
    }

    @Override
    public void onDestroy() {
        // Teardown keeps the same order as onCreate: call manager, event manager, interceptor
        // manager.
        apiCallManager.onDestroy();
        apiEventManager.onDestroy();
        nativeLifecycleInterceptorManager.onDestroy();
    }

    @Override
    public void onPause() {
        apiCallManager.onPause();
        apiEventManager.onPause();
        nativeLifecycleInterceptorManager.onPause();
    }

    @Override
    public void onResume() {
        apiCallManager.onResume();
        apiEventManager.onResume();
        nativeLifecycleInterceptorManager.onResume();
    }

    @Override
    public void onLifecycleDispatch(int pageId, LifecycleData data) {
        apiCallManager.onLifecycleDispatch(pageId,data);
        nativeLifecycleInterceptorManager.onLifecycleDispatch(pageId,data);
    }
}
