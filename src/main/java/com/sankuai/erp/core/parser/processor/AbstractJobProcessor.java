/*
 * Base for a singly linked chain of job processors. process hands a job to the first processor
 * whose isExecuteCurrent accepts it and returns that processor's realProcess result. A null job,
 * or a job that no processor accepts, yields 0. Each processor holds one instruction set and a
 * logger, and subclasses can write GBK-encoded text into a byte stream through writeString.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;

public abstract class AbstractJobProcessor<L extends OnBuildListener, I extends InstructionSet>
        implements JobProcessor<L> {
    protected final I mInstructionSet;
    protected final Logger LOGGER;
    protected JobProcessor<L> mNextJobProcessor;

    public AbstractJobProcessor(I instructionSet) {
        mInstructionSet = instructionSet;
        // getLogger is called from this constructor, before subclass fields are initialised, so
        // implementations must not rely on their own instance fields.
        LOGGER = getLogger();
    }

    @Override
    public JobProcessor<L> next() {
        return mNextJobProcessor;
    }

    @Override
    public boolean hasNext() {
        return mNextJobProcessor != null;
    }

    @Override
    public void addNextProcessor(JobProcessor<L> jobProcessor) {
       // Replaces any earlier successor; each processor keeps exactly one link.
       mNextJobProcessor = jobProcessor;
    }

    @Override
    public int process(PrintJobWrapper jobWrapper, DriverRecords driverRecords, L onBuildListener)
            throws Exception {
        if (jobWrapper == null) {
            return 0;
        }
        //如果当前处理器可以处理，则处理，并返回处理结果。
        if (isExecuteCurrent(jobWrapper)) {
            // An accepting processor ends the walk, and later processors never see the job.
            return realProcess(jobWrapper, driverRecords, onBuildListener);
        } else if (mNextJobProcessor != null) {
            //如果当前处理器无法处理，且有下一个处理器，则交给下一个处理器处理
            return mNextJobProcessor.process(jobWrapper, driverRecords, onBuildListener);
        }
        //如果当前处理器不可以处理，且没有下一个处理器，则丢弃当前任务不做处理。
        return 0;
    }

    /**
     * 当前的JobProcessor是否应该由此处理器处理
     */
    protected abstract boolean isExecuteCurrent(PrintJobWrapper jobWrapper);

    protected abstract int realProcess(PrintJobWrapper jobWrapper, DriverRecords driverRecords,
                                       L onBuildListener) throws Exception;

    protected void writeString(String str, ByteArrayOutputStream outputStream) {
        if (StringUtil.isEmpty(str) || outputStream == null) {
            return;
        }
        try {
            // Text is encoded as GBK. An empty or null string, or a null stream, writes nothing.
            outputStream.write(str.getBytes(Charset.forName("GBK")));
        } catch (IOException exception) {
            // IOException is logged and not rethrown, so callers carry on writing.
            LOGGER.error("writeString() -> exception -> str -> " + str, exception);
        }
    }

    protected abstract Logger getLogger();
}
