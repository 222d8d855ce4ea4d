/*
 * Builds a print job by passing the job wrapper and the shared driver records to a job processor,
 * with the listener wrapped together with the job id. build returns 0 for a null job and otherwise
 * returns the processor's result. Failures are turned into three exception types: IOException and
 * TransmitterException become TransmitterException, PrinterUnknownException is wrapped again in
 * its own type, and anything else becomes JobBuildException. The nested listener base class sends
 * progress callbacks to the success callback.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.OnCommonListenerWrapper;
import com.sankuai.erp.core.TransmitterException;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.exception.JobBuildException;
import com.sankuai.erp.core.exception.PrinterUnknownException;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.IOException;

public class CommonJobBuilder extends BaseJobBuilder<CommonJobBuilder.OnCommonBuildListener> {

    private static final Logger LOGGER = LoggerFactory.getLogger("CommonJobBuilder");

    @Override
    public int build(PrintJobWrapper jobWrapper, OnCommonBuildListener listener) throws Exception {
        if(jobWrapper == null) {
            return 0;
        }
        OnCommonListenerWrapper wrapper = new OnCommonListenerWrapper(jobWrapper.getJobId(), listener);
        // The specific catch clauses come before the general Exception clause, so a transmitter or
        // unknown-printer failure keeps its own type instead of being reported as
        // JobBuildException.
        try {
            return processor.process(jobWrapper, records, wrapper);
        } catch (IOException | TransmitterException e) {
            LOGGER.error("CommonJobBuilder build Transmitter error");
            throw new TransmitterException(e);
        } catch (PrinterUnknownException e) {
            LOGGER.error("CommonJobBuilder build Unknown error");
            throw new PrinterUnknownException(e);
        } catch (Exception e) {
            LOGGER.error("CommonJobBuilder build error");
            throw new JobBuildException(e);
        }
    }

    public CommonJobBuilder(DriverRecords records, JobProcessor<OnCommonBuildListener> processor) {
        super(records, processor);
    }

    public static abstract class OnCommonBuildListener implements OnBuildListener<byte[]> {
        @Override
        public void onBuildProgress(byte[] jobData, ReceiptRenderType renderType, int renderProgress) throws Exception {
            // Each progress report goes straight to onBuildSuccess with the same data and render
            // type, and the renderProgress value is dropped.
            onBuildSuccess(jobData, renderType);
        }

        public abstract void onBytesReady(byte[] content) throws Exception;
    }
}
