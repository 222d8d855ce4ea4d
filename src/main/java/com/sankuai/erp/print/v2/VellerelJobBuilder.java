/*
 * Builds Landi print jobs by passing a job wrapper to the JobProcessor together with the driver
 * records and a listener. Before processing, the caller's listener is wrapped with the job id.
 * OnBitmapBuildListener is the callback type the processor drives. It carries built Printer.Step
 * lists through onStepsBuilt and forwards every progress bitmap to onBuildSuccess.
 */
package com.sankuai.erp.print.v2;

import com.landicorp.android.eptapi.device.Printer;
import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.BaseJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.List;

/**
 * Landi打印方案的打印任务构建器
 */
public class VellerelJobBuilder extends BaseJobBuilder<VellerelJobBuilder.OnBitmapBuildListener> {

    private static final Logger LOGGER = LoggerFactory.getLogger("VellerelJobBuilder");

    public VellerelJobBuilder(DriverRecords driverRecords, JobProcessor<OnBitmapBuildListener> processor) {
        super(driverRecords, processor);
    }

    @Override
    public int build(PrintJobWrapper jobWrapper, OnBitmapBuildListener listener) throws Exception {
        // A null job returns 0 without calling the listener.
        if (jobWrapper == null) {
            return 0;
        }
        // Every callback from the processor goes through the wrapper tied to this job's id, not
        // through the caller's listener directly.
        listener = new OnBitmapBuildListenerWrapper(jobWrapper.getJobId(), listener);
        // The processor's return value is passed back to the caller unchanged.
        return processor.process(jobWrapper, records, listener);
    }


    /**
     * 位图构建监听
     */
    public static abstract class OnBitmapBuildListener implements OnBuildListener<IBitmap> {

        public abstract void onStepsBuilt(List<Printer.Step> steps) throws Exception;

        /**
         * 转发为构建成功回调
         */
        @Override
        public void onBuildProgress(IBitmap bitmap, ReceiptRenderType receiptRenderType, int index) throws Exception {
            // The index is dropped, so each progress bitmap reaches onBuildSuccess as if it were a
            // finished result.
            onBuildSuccess(bitmap, receiptRenderType);
        }

    }
}
