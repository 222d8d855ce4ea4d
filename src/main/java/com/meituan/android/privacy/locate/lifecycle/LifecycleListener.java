package com.meituan.android.privacy.locate.lifecycle;

/**
 * Told of the start, stop and destruction of the {@link Lifecycle} it was added to.
 */
public interface LifecycleListener {

    void onStart();

    void onStop();

    void onDestroy();
}
