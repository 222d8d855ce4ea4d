/*
 * Builds TSPL label jobs that are drawn as a bitmap and then turned into printer bytes, limited to
 * jobs that do not open the box. buildJob parses the template, runs the shared conversion with a
 * plugin set that also checks fonts, and counts every byte passed on to the caller's listener. The
 * parse and draw stages each report success or failure to the printer monitor before any exception
 * is rethrown, and the byte total is returned.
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
import com.sankuai.erp.core.parser.generator.TsplBmToByteDataConverter;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.AdvancedLinePlugin;
import com.sankuai.erp.core.parser.plugin.CheckFontPlugin;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.LocalImageMappingPlugin;
import com.sankuai.erp.core.parser.plugin.TextElementBorderPlugin;
import com.sankuai.erp.core.parser.plugin.TsplBgRectSortPlugin;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class TsplBitmapJobProcessor<E extends TsplInstructionSet>
        extends TsplJobProcessor<E, TsplBmToByteDataConverter> {

    public TsplBitmapJobProcessor(E instructionSet, ReceiptHandler receiptHandler,
            ReceiptXmlParseController<PrintElement> xmlParseController) {
        super(instructionSet, receiptHandler, xmlParseController);
    }

    @Override
    protected TsplBmToByteDataConverter getDataConverter() {
        return new TsplBmToByteDataConverter((TsplInstructionSet) mInstructionSet);
    }

    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper job) {
        return (ReceiptRenderType.getType(job) == ReceiptRenderType.BITMAP_TO_INSTRUCTION
                && (job.getType() == JobType.TSPL_XML) && !job.isOpenBox());
    }

    @Override
    protected Logger getLogger() {
        return LoggerFactory.getLogger("TsplBitmapJobProcessor");
    }

    @Override
    protected int buildJob(PrintJobWrapper wrapper, CommonJobBuilder.OnCommonBuildListener listener)
            throws Exception {
        // A mutable holder is needed because the anonymous listener can capture only effectively
        // final locals, yet it must add to the running byte count.
        final DataLength dataLength = new DataLength();
        ReceiptRenderType renderType = ReceiptRenderType.getType(wrapper);
        OnBuildListener listenerWrapper = new OnBuildListener<byte[]>() {
            @Override
            public void onBuildSuccess(byte[] bytes, ReceiptRenderType renderType) throws Exception {
                // Null chunks are dropped without being counted. A chunk is counted only after the
                // caller's listener accepts it, so a chunk whose forwarding throws is left out of
                // the total.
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
        // The print plugins run on the parsed elements before calculation and the calculate
        // plugins run after each merged element. The sort plugin runs once after centring. Within
        // each group, plugins run in the order added.
        ConvertPluginSet<PrintElement, CalculateElement> pluginSet = new ConvertPluginSet<PrintElement, CalculateElement>()
                .addPrintPlugin(new LocalImageMappingPlugin())
                .addPrintPlugin(new CheckFontPlugin())
                .addCalculatePlugin(new AdvancedLinePlugin())
                .addCalculatePlugin(new TextElementBorderPlugin())
                .addPostCalculatePlugin(new TsplBgRectSortPlugin());

        PrintReceiptParams printParameters = new PrintReceiptParams(wrapper.getDpi(), wrapper.getPaper(),
                wrapper.getType(), renderType, PrinterInfoUtils.getPrinterInfo(wrapper.getPuid()),
                wrapper.fontWidthParameter,
                ((TsplInstructionSet) mInstructionSet).getDpi(), ((TsplInstructionSet) mInstructionSet).getPrintDensity());
        PrintReceiptData<PrintElement> printReceiptData = null;
        // Parsing and drawing are reported separately, so a failure is attributed to its stage.
        // Each report is made before the exception is rethrown, so the caller still receives the
        // original error.
        try {
            printReceiptData = getPrintReceiptData(wrapper, printParameters);
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(wrapper.getPuid(), wrapper.getJobId(), true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(wrapper.getPuid(), wrapper.getJobId(), false);
            throw e;
        }
        try {
            convertToData(printReceiptData, mReceiptHandler.getCalculators(), pluginSet, listenerWrapper, wrapper.result);
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(wrapper.getPuid(), wrapper.getJobId(), renderType, dataLength.value, true);
        } catch (Exception e) {
            // On failure, the draw report carries only the bytes already delivered.
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(wrapper.getPuid(), wrapper.getJobId(), renderType, dataLength.value, false);
            throw e;
        }
        // The total of all non-null chunks delivered through the listener.
        return dataLength.value;
    }
}
