/*
 * Forwards the caller's TSPL bytes for RAW_DATA_TSPL jobs exactly as given. No template parsing,
 * plugins or start and end bytes are involved, because realProcess only hands the data to the
 * listener.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;

/**
 * 直接发送TSPL指令数据
 */
public class RawDataTsplJobProcessor<E extends TsplInstructionSet>
        extends TsplInstructionJobProcessor<E> {

    /**
     * The returned length is just the payload length, since nothing is added before or after it.
     */
    @Override
    public int realProcess(PrintJobWrapper printJobWrapper, DriverRecords driverRecords, CommonJobBuilder.OnCommonBuildListener onBuildListener) throws Exception {
        // The job must carry print data, since its length is read with no null check.
        byte[] bytes = printJobWrapper.getPrintData();
        int length = 0;

        // The whole payload is delivered as a single success chunk, tagged with the job's render
        // type.
        onBuildListener.onBuildSuccess(bytes, ReceiptRenderType.getType(printJobWrapper));
        length += bytes.length;

        return length;
    }

    public RawDataTsplJobProcessor(E escInstructionSet, ReceiptHandler receiptHandler, ReceiptXmlParseController<PrintElement> parseController) {
        super(escInstructionSet, receiptHandler, parseController);
    }

    /**
     * Matches only RAW_DATA_TSPL jobs.
     */
    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper printJobWrapper) {
        return printJobWrapper.getType() == JobType.RAW_DATA_TSPL;
    }
}
