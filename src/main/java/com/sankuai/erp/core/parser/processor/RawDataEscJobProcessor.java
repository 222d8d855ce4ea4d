/*
 * Sends the caller's pre-built ESC bytes for RAW_DATA_ESC jobs with no template parsing.
 * realProcess is replaced so that buildJob and every plugin are bypassed. The raw bytes are always
 * wrapped in the control converter's start and end bytes.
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
 * 直接发送ESC指令数据
 */
public class RawDataEscJobProcessor<E extends EscInstructionSet>
        extends EscInstructionJobProcessor<E> {

    /**
     * Returns start length plus data length plus end length; for example, 6 + 200 + 3 gives 209.
     */
    @Override
    public int realProcess(PrintJobWrapper printJobWrapper, DriverRecords driverRecords, CommonJobBuilder.OnCommonBuildListener onBuildListener) throws Exception {
        // bytes.length is read directly, so the job must carry print data.
        byte[] bytes = printJobWrapper.getPrintData();
        int length = 0;

        // Configured exactly as in EscJobProcessor, so the start and end bytes match what an XML
        // job would get.
        controlConverter.setInstructionSet(mInstructionSet);
        controlConverter.setDriverRecords(driverRecords);
        controlConverter.setSkipSpacePrefix(isDoubleWidthFont(printJobWrapper.fontWidthParameter));

        byte[] prefixBytes = controlConverter.convertStart(printJobWrapper);
        onBuildListener.onBytesReady(prefixBytes); // 发送前缀指令
        length += prefixBytes.length;

        // The raw data goes out through onBuildSuccess as one chunk, while the start and end bytes
        // go through onBytesReady.
        onBuildListener.onBuildSuccess(bytes, ReceiptRenderType.getType(printJobWrapper));
        length += bytes.length;

        byte[] suffixBytes = controlConverter.convertEnd(printJobWrapper);
        onBuildListener.onBytesReady(suffixBytes); // 后缀指令
        length += suffixBytes.length;

        return length;
    }

    /**
     * The job type match is all that differs from a plain EscInstructionJobProcessor apart from
     * realProcess, so no extra plugins or custom converter are set.
     */
    public RawDataEscJobProcessor(E escInstructionSet, ReceiptHandler receiptHandler, ReceiptXmlParseController<PrintElement> parseController) {
        super(escInstructionSet, receiptHandler, parseController);
    }

    /**
     * Matches only RAW_DATA_ESC jobs, whatever their render type.
     */
    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper printJobWrapper) {
        return printJobWrapper.getType() == JobType.RAW_DATA_ESC;
    }
}
