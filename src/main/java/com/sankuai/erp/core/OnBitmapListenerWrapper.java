/*
 * Wraps a bitmap build listener so the time spent inside its progress and success callbacks is
 * added to a TimeCalcUtil accumulator created for the given type. Each call brackets the delegate
 * with startWait and stopWait. There is no finally, so if the delegate throws, stopWait is not
 * called.
 */
package com.sankuai.erp.core;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.BitmapJobBuilder;
import com.sankuai.erp.core.utils.TimeCalcUtil;

public class OnBitmapListenerWrapper extends BitmapJobBuilder.OnBitmapBuildListener {

    private final BitmapJobBuilder.OnBitmapBuildListener realListener;

    private final TimeCalcUtil.TransmitTimeAccumulator listenerAccumulator;

    public OnBitmapListenerWrapper(String type, final BitmapJobBuilder.OnBitmapBuildListener listener) {
        realListener = listener;
        listenerAccumulator = TimeCalcUtil.createAccumulator(type);
    }

    @Override
    public void onBuildProgress(IBitmap bytes, ReceiptRenderType type, int currentSize) throws Exception {
        listenerAccumulator.startWait();
        realListener.onBuildProgress(bytes, type, currentSize);
        listenerAccumulator.stopWait();
    }

    @Override
    public void onBuildSuccess(IBitmap buffer, ReceiptRenderType type) throws Exception {
        listenerAccumulator.startWait();
        realListener.onBuildSuccess(buffer, type);
        listenerAccumulator.stopWait();
    }
}
