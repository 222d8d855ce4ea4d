/*
 * Base for processors that produce ESC byte data. realProcess sets up the shared control converter
 * for the job and sends its start bytes. It then lets the subclass's buildJob produce the body and
 * sends the end bytes, and it returns the sum of all three lengths. Subclasses supply buildJob,
 * and the generators come from the receipt handler.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.DataConverter;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;

import java.util.Map;

/**
 * 定义ESC打印指令的任务处理器
 */
public abstract class EscJobProcessor<E extends EscInstructionSet, G extends DataConverter<byte[]>>
        extends TemplateJobProcessor<G, CommonJobBuilder.OnCommonBuildListener, byte[], E, PrintElement, CalculateElement> {
    /**
     * Never null after construction; it is set up again at the start of each job because it holds
     * per-job state such as the driver records.
     */
    protected final EscInstructionControlConverter controlConverter;

    public EscJobProcessor(E escInstructionSet,
                           ReceiptHandler receiptHandler,
                           ReceiptXmlParseController<PrintElement> parseController) {
        this(escInstructionSet, receiptHandler, parseController, null);
    }

    public EscJobProcessor(E escInstructionSet,
                           ReceiptHandler receiptHandler,
                           ReceiptXmlParseController<PrintElement> parseController,
                           EscInstructionControlConverter controlConverter) {
        super(escInstructionSet, receiptHandler, parseController);
        // Falls back to a new default converter when none is given.
        this.controlConverter = controlConverter == null ? new EscInstructionControlConverter() : controlConverter;

    }

    /**
     * The order is fixed: configure the converter, send the start bytes, build the body, then send
     * the end bytes. For example, 8 start bytes, a 300-byte body and 4 end bytes return 312.
     */
    @Override
    public int realProcess(PrintJobWrapper printJobWrapper, DriverRecords driverRecords,
                           CommonJobBuilder.OnCommonBuildListener onBuildListener) throws Exception {

        // These setters must run before convertStart, so that the start and end bytes reflect this
        // job's instruction set, driver records and font width.
        controlConverter.setInstructionSet(mInstructionSet);
        controlConverter.setDriverRecords(driverRecords);
        controlConverter.setSkipSpacePrefix(isDoubleWidthFont(printJobWrapper.fontWidthParameter));

        int length = 0;
        byte[] bytes = controlConverter.convertStart(printJobWrapper);
        onBuildListener.onBytesReady(bytes); // 发送前缀指令
        length += bytes.length;

        length += buildJob(printJobWrapper, onBuildListener);

        bytes = controlConverter.convertEnd(printJobWrapper);
        onBuildListener.onBytesReady(bytes); // 后缀指令
        length += bytes.length;

        return length;
    }

    /**
     * True only when the Chinese width is exactly twice the fontA width, for example 12 and 24; 12
     * and 25 gives false.
     */
    protected boolean isDoubleWidthFont(FontWidthParameter fontWidthParameter) {
        return fontWidthParameter.getFontA() * 2 == fontWidthParameter.getChinese();
    }

    /**
     * Generators are taken straight from the receipt handler, so all ESC processors built on the
     * same handler share them.
     */
    @Override
    protected Map<String, Generator<CalculateElement>> getGenerators() {
        return mReceiptHandler.getGenerators();
    }
}
