package com.meituan.android.mrn.event;

/**
 * The events of an MRN container (activity or fragment) that its lifecycle observers hear.
 */
public enum MRNContainerLifecycle {
    ON_PAGE_LOAD_SUCCESS,
    ON_PAGE_LOAD_FAILED,
    ON_CONTAINER_KEY_DOWN,
    ON_CONTAINER_KEY_UP,
    ON_CONTAINER_QUIT
}
