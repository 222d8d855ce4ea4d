/*
 * Wraps a byte-buffer build listener so the time spent in its callbacks goes into a TimeCalcUtil
 * accumulator created for the given type. Progress and success callbacks count as wait time.
 * onBytesReady counts as receive or send time, depending on whether any wait has been recorded. A
 * delegate that throws skips the matching stop call.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.utils.TimeCalcUtil;

public class OnCommonListenerWrapper extends CommonJobBuilder.OnCommonBuildListener {

    private final CommonJobBuilder.OnCommonBuildListener realListener;

    private final TimeCalcUtil.TransmitTimeAccumulator listenerAccumulator;

    public OnCommonListenerWrapper(String type, final CommonJobBuilder.OnCommonBuildListener listener) {
        realListener = listener;
        listenerAccumulator = TimeCalcUtil.createAccumulator(type);
    }

    @Override
    public void onBuildProgress(byte[] buffer, ReceiptRenderType type, int currentSize) throws Exception {
        listenerAccumulator.startWait();
        realListener.onBuildProgress(buffer, type, currentSize);
        listenerAccumulator.stopWait();
    }

    /**
     * Once the accumulator reports a positive wait time, for example after a progress callback,
     * delivered bytes count as receive time. Before any wait is recorded, they count as send time.
     */
    @Override
    public void onBytesReady(byte[] buffer) throws Exception {
        if (listenerAccumulator.getWaitTime() > 0) {
            listenerAccumulator.startReceive();
            realListener.onBytesReady(buffer);
            listenerAccumulator.stopReceive();
        } else {
            listenerAccumulator.startSend();
            realListener.onBytesReady(buffer);
            listenerAccumulator.stopSend();
        }
    }
    @Override
    public void onBuildSuccess(byte[] buffer, ReceiptRenderType type) throws Exception {
        listenerAccumulator.startWait();
        realListener.onBuildSuccess(buffer, type);
        listenerAccumulator.stopWait();
    }
}
