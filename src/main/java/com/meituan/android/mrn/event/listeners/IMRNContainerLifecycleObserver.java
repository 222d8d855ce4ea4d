package com.meituan.android.mrn.event.listeners;

import com.meituan.android.mrn.event.MRNContainerLifecycle;
import com.meituan.android.mrn.event.MRNContainerLifecycleParams;

/**
 * Hears the lifecycle events of an MRN container.
 */
public interface IMRNContainerLifecycleObserver {

    void onEvent(MRNContainerLifecycle event, MRNContainerLifecycleParams params);
}
