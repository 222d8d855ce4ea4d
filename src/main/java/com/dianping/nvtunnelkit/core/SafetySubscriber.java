package com.dianping.nvtunnelkit.core;

import com.dianping.nvtunnelkit.logger.LogTagUtils;
import com.dianping.nvtunnelkit.logger.Logger;

import rx.Subscriber;

/**
 * A subscriber whose stream's end needs no handling and whose errors are logged, not thrown.
 */
public abstract class SafetySubscriber<T> extends Subscriber<T> {
    private static final String TAG = LogTagUtils.buildTag("SafetySubscriber");

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        Logger.error(TAG, "subscriber error", e);
    }
}
