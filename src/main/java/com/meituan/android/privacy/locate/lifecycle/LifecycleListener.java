package com.meituan.android.privacy.locate.lifecycle;

/**
 * Told when the page or app a location loader is bound to starts, stops or is destroyed.
 */
public interface LifecycleListener {
    void onStart();

    void onStop();

    void onDestroy();
}
