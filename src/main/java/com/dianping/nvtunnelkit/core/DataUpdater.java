package com.dianping.nvtunnelkit.core;

/**
 * A package whose content can be taken over from another package of the layer below, after it
 * was handed down as a placeholder.
 */
public interface DataUpdater<T> {
    void updateFrom(T data);
}
