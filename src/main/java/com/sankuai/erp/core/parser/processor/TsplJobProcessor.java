/*
 * Shared base for TSPL label processors that fixes the output to byte arrays over PrintElement and
 * CalculateElement. It takes its generators from the receipt handler and routes realProcess
 * straight to the subclass's buildJob. getPrintReceiptData parses a job's template with the
 * handler's parsers and copies the job's beep count into the parsed init parameters.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.DataConverter;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;

import java.util.Map;

public abstract class TsplJobProcessor<E extends TsplInstructionSet, T extends DataConverter<byte[]>>
        extends TemplateJobProcessor<T, CommonJobBuilder.OnCommonBuildListener, byte[], E,
        PrintElement, CalculateElement> {

    public TsplJobProcessor(E instructionSet, ReceiptHandler receiptHandler,
            ReceiptXmlParseController<PrintElement> xmlParseController) {
        super(instructionSet, receiptHandler, xmlParseController);
    }

    @Override
    protected Map<String, Generator<CalculateElement>> getGenerators() {
        // Called from the TemplateJobProcessor constructor, which assigns mReceiptHandler before
        // making this call.
        return mReceiptHandler.getGenerators();
    }

    protected PrintReceiptData<PrintElement> getPrintReceiptData(PrintJobWrapper wrapper,
            PrintReceiptParams printParameters) {
        PrintReceiptData<PrintElement> printReceiptData
                = mReceiptXmlParseController.parse(wrapper.getTemplate(),
                mReceiptHandler.getParsers(), printParameters);
        ReceiptInitParameter receiptInitParameter = printReceiptData.getReceiptInitParameter();
        // A template that parses without init parameters keeps no beep count; the parse result is
        // returned unchanged otherwise.
        if (receiptInitParameter != null) {
            receiptInitParameter.beepCount = wrapper.getBeepCount();
        }
        return printReceiptData;
    }

    @Override
    public int realProcess(PrintJobWrapper job, DriverRecords driverRecords, CommonJobBuilder.OnCommonBuildListener listener)
            throws Exception {
        // The driver records are not used; the job is built and its byte count is returned.
        return buildJob(job, listener);
    }
}
