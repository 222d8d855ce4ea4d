/*
 * Sends the caller's bytes for RAW_DATA jobs without parsing, and wraps them in start and end
 * bytes only when the job says its data carries no instructions of its own. Like
 * RawDataEscJobProcessor, it replaces realProcess, so buildJob and the plugins never run.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;

/**
 * 直接发送ESC指令数据,但是内容可由用户决定是否添加指令。
 */
public class RawDataJobProcessor<E extends EscInstructionSet>
        extends EscInstructionJobProcessor<E> {

    /**
     * Returns the data length, plus the start and end lengths when they are sent. For example,
     * with 10 start bytes and 6 end bytes a 500-byte job returns 516, or 500 when the data already
     * contains instructions.
     */
    @Override
    public int realProcess(PrintJobWrapper printJobWrapper, DriverRecords driverRecords, CommonJobBuilder.OnCommonBuildListener onBuildListener) throws Exception {
        // The converter is configured even when the start and end bytes end up skipped.
        controlConverter.setInstructionSet(mInstructionSet);
        controlConverter.setDriverRecords(driverRecords);
        controlConverter.setSkipSpacePrefix(isDoubleWidthFont(printJobWrapper.fontWidthParameter));

        // The job must carry print data, since its length is read without a check.
        byte[] bytes = printJobWrapper.getPrintData();
        int length = 0;

        // Both this check and the one below read the same flag, so the start and end bytes are
        // either both sent or both skipped.
        if (!printJobWrapper.isContainsInstructions()) {
            byte[] prefixBytes = controlConverter.convertStart(printJobWrapper);
            onBuildListener.onBytesReady(prefixBytes); // 发送前缀指令
            length += prefixBytes.length;
        }

        // The payload goes out as a single success chunk, whichever way the flag is set.
        onBuildListener.onBuildSuccess(bytes, ReceiptRenderType.getType(printJobWrapper));
        length += bytes.length;

        if (!printJobWrapper.isContainsInstructions()) {
            byte[] suffixBytes = controlConverter.convertEnd(printJobWrapper);
            onBuildListener.onBytesReady(suffixBytes); // 后缀指令
            length += suffixBytes.length;
        }

        return length;
    }

    /**
     * Uses no extra plugins and the default control converter.
     */
    public RawDataJobProcessor(E escInstructionSet, ReceiptHandler receiptHandler, ReceiptXmlParseController<PrintElement> parseController) {
        super(escInstructionSet, receiptHandler, parseController);
    }

    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper printJobWrapper) {
        // Matches only RAW_DATA jobs; RAW_DATA_ESC jobs belong to RawDataEscJobProcessor.
        return printJobWrapper.getType() == JobType.RAW_DATA;
    }
}
