// Stand-in for the API bridge's page lifecycle callback: each step does nothing unless overridden.
package com.meituan.msi.lifecycle;

import com.meituan.msi.bean.LifecycleData;

public abstract class IPageLifecycleCallback {
    /**
     * True stops the step from reaching the page.
     */
    public boolean interceptLifecycle(int pageId, LifecycleData data) {
        return false;
    }

    public void onBeforeShow(int pageId, LifecycleData data) {
    }

    public void onAfterShow(int pageId, LifecycleData data) {
    }

    public void onBeforeHide(int pageId, LifecycleData data) {
    }

    public void onAfterHide(int pageId, LifecycleData data) {
    }

    public void onLifecycleEvent(int pageId, LifecycleData data) {
    }

    public void onLifecycleDispatch(int pageId, LifecycleData data) {
    }
}
