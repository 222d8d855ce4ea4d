/*
 * Callback run on the main thread at each timer tick.
 */
package com.meituan.banma.base.common.timer;

public interface CountHandler {
    void onCountDown();
}
