package com.dianping.shield.node.processor;

/**
 * An item's exposure state between scrolls: how many times it was counted as shown, and the
 * count waiting for its stay time to pass.
 */
public class ExposeMoveStatusEventInfoHolder {

    public int exposedCount;

    public Runnable pendingExpose;
}
