/*
 * Turns an ESC_XML receipt template into Vellerel printer steps. realProcess delivers control
 * steps for the start of the job, then the body from buildJob, then control steps for the end,
 * each as its own batch through the listener. buildJob parses the template and runs the conversion
 * with split plugins that hand rendered bitmap pieces to an inner listener while conversion is
 * still running. Each piece becomes a one-step batch, and parse and draw outcomes are reported to
 * the monitor reporter. The summed pixel count is returned as the job's data length.
 */
package com.sankuai.erp.print.v2;

import com.landicorp.android.eptapi.device.Printer;
import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.DataLength;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.BitmapDataConverterProxy;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.BitmapRemainSpiltPlugin;
import com.sankuai.erp.core.parser.plugin.BitmapSortPlugin;
import com.sankuai.erp.core.parser.plugin.BitmapSplitPlugin;
import com.sankuai.erp.core.parser.plugin.BuildAfterElementPlugin;
import com.sankuai.erp.core.parser.plugin.BuildPreElementPlugin;
import com.sankuai.erp.core.parser.plugin.CheckFontPlugin;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.LocalImageMappingPlugin;
import com.sankuai.erp.core.parser.processor.TemplateJobProcessor;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Renders ESC_XML receipt templates to bitmaps and hands each bitmap to the listener as Vellerel
 * printer steps while rendering is still going on.
 */
public class VellerelStepJobProcessor<E extends EscInstructionSet> extends TemplateJobProcessor<BitmapDataConverterProxy, VellerelJobBuilder.OnBitmapBuildListener, IBitmap, E, PrintElement, CalculateElement> {

    public VellerelStepJobProcessor(E instructionSet, ReceiptHandler receiptHandler, ReceiptXmlParseController<PrintElement> receiptXmlParseController) {
        super(instructionSet, receiptHandler, receiptXmlParseController);
    }

    @Override
    protected BitmapDataConverterProxy getDataConverter() {
        return new BitmapDataConverterProxy();
    }

    @Override
    protected Map<String, Generator<CalculateElement>> getGenerators() {
        return mReceiptHandler.getGenerators();
    }

    @Override
    protected Logger getLogger() {
        return LoggerFactory.getLogger("VellerelStepJobProcessor");
    }

    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper printJobWrapper) {
        // Only ESC_XML jobs are handled by this processor.
        return printJobWrapper.getType() == JobType.ESC_XML;
    }

    @Override
    protected int buildJob(final PrintJobWrapper wrapper, VellerelJobBuilder.OnBitmapBuildListener listener) throws Exception {

        final VellerelJobBuilder.OnBitmapBuildListener outListener = listener;

        // Mutable holder, so the anonymous listener can add to the total that buildJob returns.
        final DataLength dataLength = new DataLength();

        // Fixed render type, used both in the parse parameters and in the draw report.
        final ReceiptRenderType renderType = ReceiptRenderType.BITMAP_TO_INSTRUCTION;

        final PrintReceiptParams receiptParams = new PrintReceiptParams(
                wrapper.getDpi(),
                wrapper.getPaper(),
                wrapper.getType(),
                renderType,
                PrinterInfoUtils.getPrinterInfo(wrapper.getPuid()),
                wrapper.fontWidthParameter,
                this.mInstructionSet.getDpi(),
                this.mInstructionSet.getPrintDensity());

        OnBuildListener<IBitmap> listenerIn = new OnBuildListener<IBitmap>() {

            @Override
            public void onBuildProgress(IBitmap document, ReceiptRenderType renderType, int progress) throws Exception {
                // Partial bitmaps are handled exactly like finished ones, so each piece is sent as
                // soon as it exists.
                onBuildSuccess(document, renderType);
            }

            @Override
            public void onBuildSuccess(IBitmap data, ReceiptRenderType renderType) throws Exception {
                // A null bitmap adds nothing and sends no batch.
                if (data == null) {
                    return;
                }

                List<Printer.Step> steps = new ArrayList<>();
                steps.add(VellerelPrinterStep.createBitmapStep(data));

                // Counts pixels, not bytes: a 384 by 200 bitmap adds 76800.
                dataLength.value += data.getHeight() * data.getWidth();
                outListener.onStepsBuilt(steps);
            }
        };

        // Both the calculate-stage split plugin and the post-calculate remain-split plugin get
        // listenerIn, so bitmaps can reach the listener during and after calculation. The last
        // plugin receives the job's feed-line setting from getFeedLine.
        ConvertPluginSet pluginSet = new ConvertPluginSet<>()
                .addPrintPlugin(new BitmapSortPlugin())
                .addPrintPlugin(new BuildPreElementPlugin(wrapper))
                .addPrintPlugin(new CheckFontPlugin())
                .addPrintPlugin(new LocalImageMappingPlugin())
                .addCalculatePlugin(new BitmapSplitPlugin(mInstructionSet, mDataGeneratorController, mDataConverter, listenerIn))
                .addPostCalculatePlugin(new BitmapRemainSpiltPlugin(mInstructionSet, mDataGeneratorController, mDataConverter, listenerIn))
                .addPostCalculatePlugin(new BuildAfterElementPlugin(getFeedLine(wrapper)));

        PrintReceiptData<PrintElement> printReceiptData;
        try {
            // The parse outcome is reported as success or failure before any exception is
            // rethrown, so a failed parse never reaches conversion.
            printReceiptData = mReceiptXmlParseController.parse(wrapper.getTemplate(), mReceiptHandler.getParsers(), receiptParams);
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(wrapper.getPuid(), wrapper.getJobId(), true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(wrapper.getPuid(), wrapper.getJobId(), false);
            throw e;
        }

        try {
            convertToData(printReceiptData, mReceiptHandler.getCalculators(), pluginSet, listenerIn, wrapper.result);
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(wrapper.getPuid(), wrapper.getJobId(), renderType, dataLength.value, true);
        } catch (Exception e) {
            // On a draw failure, the reported length covers only the bitmaps already sent before
            // the exception.
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(wrapper.getPuid(), wrapper.getJobId(), renderType, dataLength.value, false);
            throw e;
        }

        return dataLength.value;
    }

    @Override
    protected int realProcess(PrintJobWrapper wrapper, DriverRecords records, VellerelJobBuilder.OnBitmapBuildListener listener) throws Exception {
        int bufferLen = 0;

        VellerelControlConverter controlConverter = new VellerelControlConverter(records);

        // Start steps must be delivered first, because each batch is sent to the printer as soon
        // as the listener receives it. End steps follow the body. An empty start or end batch is
        // skipped by the transmitter.
        List<Printer.Step> startSteps = controlConverter.convertStart(wrapper);
        listener.onStepsBuilt(startSteps);


        bufferLen += buildJob(wrapper, listener);

        List<Printer.Step> endSteps = controlConverter.convertEnd(wrapper);
        listener.onStepsBuilt(endSteps);
        // Only the body's pixel count is returned; control steps add nothing.
        return bufferLen;
    }
}
