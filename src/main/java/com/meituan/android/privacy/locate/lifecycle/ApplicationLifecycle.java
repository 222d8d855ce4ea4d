package com.meituan.android.privacy.locate.lifecycle;

/**
 * The application's lifecycle: it is always started and never stops, so each listener is told
 * onStart when it is added.
 */
class ApplicationLifecycle implements Lifecycle {

    @Override
    public void addListener(LifecycleListener listener) {
        listener.onStart();
    }
}
