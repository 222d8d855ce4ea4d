/*
 * Builds print jobs into bitmaps by running the processor chain with a listener wrapped together
 * with the job id. OnBitmapBuildListener routes every progress callback to onBuildSuccess, so an
 * implementer handles partial and final bitmaps in one method. build turns a null job into 0 and
 * rethrows failures from the chain as one of three exception types.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.OnBitmapListenerWrapper;
import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.annotation.CallFromOutside;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.exception.JobBuildException;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * 任务构造辅助类，将 JobData 构造成位图并通过回调传递
 */
@CallFromOutside
public class BitmapJobBuilder extends BaseJobBuilder<BitmapJobBuilder.OnBitmapBuildListener> {

    private static final Logger LOGGER = LoggerFactory.getLogger("CommonJobBuilder");

    public static abstract class OnBitmapBuildListener implements OnBuildListener<IBitmap> {

        /**
         * 构造进度回调，转交给 onBuildSuccess
         *
         * @param data       构造结果
         * @param renderType 渲染结果类型
         */
        @Override
        public void onBuildProgress(IBitmap data, ReceiptRenderType renderType, final int index) throws Exception {
            // The progress index is ignored, so each partial bitmap reaches onBuildSuccess exactly
            // like a final one.
            onBuildSuccess(data, renderType);
        }
    }

    /**
     * 创建位图任务构造类
     *
     * @param factory 任务处理器
     */
    public BitmapJobBuilder(final DriverRecords records, final JobProcessor<OnBitmapBuildListener> factory) {
        super(records, factory);
    }

    /**
     * 解析任务数据
     *
     * @param job      任务任务，包装
     * @param listener 数据构造回调
     */
    @Override
    public int build(PrintJobWrapper job, OnBitmapBuildListener listener) throws Exception {
        if (null == job) {
            return 0;
        }

        // The processor sees the wrapper rather than the caller's listener directly, with the job
        // id attached.
        final OnBitmapListenerWrapper bytesListener = new OnBitmapListenerWrapper(job.getJobId(), listener);
        try {
            return processor.process(job, records, bytesListener);
        } catch (TransmitterException ex) {
            LOGGER.error("CommonJobBuilder build Transmitter error");
            throw new TransmitterException(ex);
        } catch (PrinterUnknownException ex) {
            LOGGER.error("CommonJobBuilder build Unknown error");
            throw new PrinterUnknownException(ex);
        } catch (Exception ex) {
            LOGGER.error("CommonJobBuilder build error");
            throw new JobBuildException(ex);
        }
    }
}
