/*
 * Builds TSPL label jobs rendered directly as printer instructions, with no bitmap step and no
 * open-box check. buildJob wraps the caller's listener to count delivered bytes, parses the
 * template, and runs the shared conversion. Its plugin set, unlike the bitmap path, skips the font
 * check and adds a height-limit plugin after the background sort. Parse and draw outcomes are
 * reported to the printer monitor separately, and the byte total is returned.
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
import com.sankuai.erp.core.parser.generator.TsplDataConverter;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.AdvancedLinePlugin;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.LocalImageMappingPlugin;
import com.sankuai.erp.core.parser.plugin.TextElementBorderPlugin;
import com.sankuai.erp.core.parser.plugin.TsplBgRectSortPlugin;
import com.sankuai.erp.core.parser.plugin.TsplInstructionLimitHeightPlugin;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * TSPL指令打印
 */

public class TsplInstructionJobProcessor<E extends TsplInstructionSet> extends TsplJobProcessor<E, TsplDataConverter> {

    public TsplInstructionJobProcessor(E instructionSet, ReceiptHandler receiptHandler,
            ReceiptXmlParseController<PrintElement> xmlParseController) {
        super(instructionSet, receiptHandler, xmlParseController);
    }

    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper job) {
        // Matches any TSPL_XML job whose render type is INSTRUCTION, whether or not it opens the
        // box.
        return ReceiptRenderType.getType(job) == ReceiptRenderType.INSTRUCTION
                && (job.getType() == JobType.TSPL_XML);
    }

    @Override
    protected Logger getLogger() {
        return LoggerFactory.getLogger("TsplInstructionJobProcessor");
    }

    @Override
    protected TsplDataConverter getDataConverter() {
        return new TsplDataConverter((TsplInstructionSet) mInstructionSet);
    }

    @Override
    protected int buildJob(PrintJobWrapper job, CommonJobBuilder.OnCommonBuildListener listener) throws Exception {
        // A holder object lets the anonymous listener add to the count, because captured locals
        // must be effectively final.
        final DataLength dataLength = new DataLength();
        ReceiptRenderType renderType = ReceiptRenderType.getType(job);
        OnBuildListener listenerWrapper = new OnBuildListener<byte[]>() {
            @Override
            public void onBuildSuccess(byte[] bytes, ReceiptRenderType renderType) throws Exception {
                // Null chunks are ignored. Bytes are counted only after the caller's listener
                // returns, so a chunk whose forwarding throws is not counted.
                if (bytes == null) {
                    return;
                }
                listener.onBuildSuccess(bytes, renderType);
                dataLength.value += bytes.length;
            }

            @Override
            public void onBuildProgress(byte[] bytes, ReceiptRenderType renderType, int onBuildProgress)
                    throws Exception {
                if (bytes == null) { return; }
                listener.onBuildProgress(bytes, renderType, onBuildProgress);
                dataLength.value += bytes.length;
            }
        };
        PrintReceiptParams printParameters = new PrintReceiptParams(job.getDpi(), job.getPaper(),
                job.getType(), renderType, PrinterInfoUtils.getPrinterInfo(job.getPuid()),
                job.fontWidthParameter, ((TsplInstructionSet) mInstructionSet).getDpi(),
                ((TsplInstructionSet) mInstructionSet).getPrintDensity());
        // Post-calculate plugins run in the order added, so the height limit applies after the
        // background rectangles are sorted and after centring has shifted the elements.
        ConvertPluginSet<PrintElement, CalculateElement> pluginSet = new ConvertPluginSet<PrintElement, CalculateElement>()
                .addPrintPlugin(new LocalImageMappingPlugin())
                .addCalculatePlugin(new AdvancedLinePlugin())
                .addCalculatePlugin(new TextElementBorderPlugin())
                .addPostCalculatePlugin(new TsplBgRectSortPlugin())
                .addPostCalculatePlugin(new TsplInstructionLimitHeightPlugin());
        PrintReceiptData<PrintElement>
                printReceiptData = null;
        // The parse outcome is reported before any exception is rethrown, so the monitor records
        // the failure and the caller still gets the original error.
        try {
            printReceiptData = getPrintReceiptData(job, printParameters);
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(job.getPuid(), job.getJobId(), true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(job.getPuid(), job.getJobId(), false);
            throw e;
        }
        try {
            convertToData(printReceiptData, mReceiptHandler.getCalculators(), pluginSet, listenerWrapper, job.result);
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(job.getPuid(), job.getJobId(), renderType, dataLength.value, true);
        } catch (Exception e) {
            // The failure report includes the bytes already sent, which can be less than a full
            // job.
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(job.getPuid(), job.getJobId(), renderType, dataLength.value, false);
            throw e;
        }
        // The returned length is the sum of all non-null chunks delivered to the listener.
        return dataLength.value;
    }
}
