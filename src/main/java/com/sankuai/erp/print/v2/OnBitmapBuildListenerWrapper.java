/*
 * Wraps a bitmap build listener and times each callback with an accumulator created for the
 * printer. Bitmap building in onBuildProgress and onBuildSuccess counts as wait time, while
 * onStepsBuilt counts as receive or send time.
 */
package com.sankuai.erp.print.v2;

import com.landicorp.android.eptapi.device.Printer;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.utils.TimeCalcUtil;

import java.util.List;

/**
 * 为了区分打印任务中组图指令是构建耗时还是发送耗时
 */
public class OnBitmapBuildListenerWrapper extends VellerelJobBuilder.OnBitmapBuildListener {

    private final VellerelJobBuilder.OnBitmapBuildListener listener;
    private final TimeCalcUtil.TransmitTimeAccumulator accumulator;

    public OnBitmapBuildListenerWrapper(String puid, VellerelJobBuilder.OnBitmapBuildListener listener) {
        this.listener = listener;
        this.accumulator = TimeCalcUtil.createAccumulator(puid);
    }

    @Override
    public void onBuildProgress(IBitmap bitmap, ReceiptRenderType renderType, int offsetIndex) throws Exception {
        accumulator.startWait();

        listener.onBuildProgress(bitmap, renderType, offsetIndex);

        accumulator.stopWait();
    }

    @Override
    public void onStepsBuilt(List<Printer.Step> steps) throws Exception {
        // Wait time above zero means onBuildProgress or onBuildSuccess already ran on this
        // accumulator, so bitmap building was part of the job and the steps callback counts as
        // receive time. With zero wait time it counts as send time.
        if (accumulator.getWaitTime() > 0) {
            // 有buildbitmap的环节，归到receive
            accumulator.startReceive();

            listener.onStepsBuilt(steps);

            accumulator.stopReceive();
        } else {
            // 没有buildbitmap的环节
            accumulator.startSend();

            listener.onStepsBuilt(steps);

            accumulator.stopSend();
        }

    }

    @Override
    public void onBuildSuccess(IBitmap bitmap, ReceiptRenderType renderType) throws Exception {
        accumulator.startWait();

        listener.onBuildSuccess(bitmap, renderType);

        accumulator.stopWait();
    }
}
