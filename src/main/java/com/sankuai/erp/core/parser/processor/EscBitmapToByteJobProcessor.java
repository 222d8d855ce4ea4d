/*
 * Builds the ESC byte data for an ESC XML job whose render type is bitmap-to-instruction. buildJob
 * collects print parameters from the job and the instruction set, then parses the template into
 * print elements. The elements then go through a full plugin set, which includes bitmap sorting,
 * font checks, line and border calculation and bitmap splitting. The caller's listener is wrapped
 * so that every non-null chunk is passed on and its length added to a running total. The split
 * plugins get that same wrapper, so bytes they emit are counted too. Parse and draw outcomes are
 * both reported to the monitor, whether they succeed or fail.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.DataLength;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.EscBmToByteDataConverter;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.AdvancedLinePlugin;
import com.sankuai.erp.core.parser.plugin.BitmapRemainSpiltPlugin;
import com.sankuai.erp.core.parser.plugin.BitmapSortPlugin;
import com.sankuai.erp.core.parser.plugin.BitmapSplitPlugin;
import com.sankuai.erp.core.parser.plugin.BuildPreElementPlugin;
import com.sankuai.erp.core.parser.plugin.CheckFontPlugin;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.LocalImageMappingPlugin;
import com.sankuai.erp.core.parser.plugin.TextElementBorderPlugin;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Xml转Esc指令并带有渲染效果插件的任务处理器,生产byte[] 指令
 */
public class EscBitmapToByteJobProcessor<E extends EscInstructionSet>
        extends EscJobProcessor<E, EscBmToByteDataConverter> {
    /**
     * Passes no control converter, so EscJobProcessor falls back to a new default
     * EscInstructionControlConverter.
     */
    public EscBitmapToByteJobProcessor(E escInstructionSet,
                                       ReceiptHandler receiptHandler,
                                       ReceiptXmlParseController<PrintElement> parseController) {
        super(escInstructionSet, receiptHandler, parseController);
    }

    /**
     * A null controlConverter is also accepted and replaced with the default in EscJobProcessor.
     */
    public EscBitmapToByteJobProcessor(E escInstructionSet,
                                       ReceiptHandler receiptHandler,
                                       ReceiptXmlParseController<PrintElement> parseController,
                                       EscInstructionControlConverter controlConverter) {
        super(escInstructionSet, receiptHandler, parseController, controlConverter);
    }

    /**
     * Returns only the byte count of the receipt body sent through the wrapper listener; the
     * prefix and suffix are counted by EscJobProcessor.realProcess around this call.
     */
    @Override
    protected int buildJob(PrintJobWrapper printJobWrapper,
                           final CommonJobBuilder.OnCommonBuildListener onBuildListener) throws Exception {
        // A mutable holder is needed because the anonymous listener below cannot reassign a
        // captured local variable.
        final DataLength length = new DataLength();
        ReceiptRenderType renderType = ReceiptRenderType.getType(printJobWrapper);

        PrintReceiptParams params = new PrintReceiptParams(
                printJobWrapper.getDpi(), printJobWrapper.getPaper(), printJobWrapper.getType(), renderType,
                PrinterInfoUtils.getPrinterInfo(printJobWrapper.getPuid()),
                printJobWrapper.fontWidthParameter, // 字体相关的变量
                mInstructionSet.getDpi(),
                mInstructionSet.getPrintDensity());

        // Null chunks are dropped without being forwarded or counted. A chunk is counted only
        // after forwarding returns, so a chunk whose forwarding throws is not added to the total.
        OnBuildListener<byte[]> listener = new OnBuildListener<byte[]>() {
            @Override
            public void onBuildSuccess(byte[] bytes, ReceiptRenderType receiptRenderType) throws Exception {
                if (bytes == null) return;
                onBuildListener.onBuildSuccess(bytes, receiptRenderType);
                // For example, a 120-byte success chunk after an 80-byte progress chunk leaves the
                // total at 200.
                length.value += bytes.length;
            }

            @Override
            public void onBuildProgress(byte[] bytes, ReceiptRenderType receiptRenderType, int capacity) throws Exception {
                if (bytes == null) return;
                onBuildListener.onBuildProgress(bytes, receiptRenderType, capacity);
                length.value += bytes.length;
            }
        };
        // 构建完整的一套插件
        ConvertPluginSet<PrintElement, CalculateElement> pluginSet = new ConvertPluginSet<PrintElement, CalculateElement>()
                .addPrintPlugin(new BitmapSortPlugin())
                .addPrintPlugin(new BuildPreElementPlugin(printJobWrapper))
                .addPrintPlugin(new CheckFontPlugin())
                .addPrintPlugin(new LocalImageMappingPlugin())
                .addCalculatePlugin(new AdvancedLinePlugin())
                .addCalculatePlugin(new TextElementBorderPlugin())
                .addCalculatePlugin(new BitmapSplitPlugin<>(mInstructionSet, mDataGeneratorController, mDataConverter, listener))
                .addPostCalculatePlugin(new BitmapRemainSpiltPlugin<>(mInstructionSet, mDataGeneratorController, mDataConverter, listener));

        // Declared outside the try so that the parsed data is still in scope for the conversion
        // step below.
        PrintReceiptData<PrintElement> data;
        // A parse failure is reported as an unresolved job and rethrown, so conversion is never
        // attempted.
        try {
            data = mReceiptXmlParseController.parse(printJobWrapper.getTemplate(), mReceiptHandler.getParsers(), params);
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(printJobWrapper.getPuid(), printJobWrapper.getJobId(), true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(printJobWrapper.getPuid(), printJobWrapper.getJobId(), false);
            throw e;
        }

        // On failure the draw report still carries the bytes counted so far, which can be a
        // partial total.
        try {
            // 生产指令
            convertToData(data, mReceiptHandler.getCalculators(), pluginSet, listener, printJobWrapper.result);
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(printJobWrapper.getPuid(), printJobWrapper.getJobId(), renderType, length.value, true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(printJobWrapper.getPuid(), printJobWrapper.getJobId(), renderType, length.value, false);
            throw e;
        }
        // This is the same total that the draw report received.
        return length.value;
    }

    /**
     * The converter is built on the current instruction set, so it emits bytes in that set's ESC
     * dialect.
     */
    @Override
    protected EscBmToByteDataConverter getDataConverter() {
        return new EscBmToByteDataConverter(mInstructionSet);
    }


    @Override
    protected Logger getLogger() {
        return LoggerFactory.getLogger(EscBitmapToByteJobProcessor.class.getSimpleName());
    }

    /**
     * Only ESC_XML jobs rendered as BITMAP_TO_INSTRUCTION are taken here; ESC_XML jobs with the
     * INSTRUCTION render type match EscInstructionJobProcessor instead.
     */
    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper job) {
        return job.getType() == JobType.ESC_XML &&
                (ReceiptRenderType.getType(job) == ReceiptRenderType.BITMAP_TO_INSTRUCTION);
    }
}
