/*
 * Builds an ESC print job from a wrapped receipt template. The template is parsed into print
 * elements, which are converted through a per-job plugin set into byte chunks, and each chunk is
 * forwarded to the caller's listener while its size is added to a running total. The plugin set is
 * built in a fixed order: pre-element and local-image plugins, a spacing plugin chosen by font
 * width, then either wiring of existing split plugins or a bump font-split plugin depending on
 * reverse printing, and finally the constructor-supplied extras. The parse step and the conversion
 * step each report success or failure to PrinterMonitorReporter before any exception is rethrown,
 * and the method returns the total byte count.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.DataLength;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.driver.comV2.wq.TzxBuildPreElementPlugin;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.BumpEscInstructionFontSplitPlugin;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.ConverterPlugin;
import com.sankuai.erp.core.parser.plugin.EscResultRightPitchPlugin;
import com.sankuai.erp.core.parser.plugin.EscResultSpacePlugin;
import com.sankuai.erp.core.parser.plugin.LocalImageMappingPlugin;
import com.sankuai.erp.core.parser.plugin.TzxEscCodeAndBitmapSplitPlugin;
import com.sankuai.erp.core.utils.PrinterInfoUtils;

public class TzxEscInstructionJobProcessor<E extends EscInstructionSet> extends EscInstructionJobProcessor<E> {

    /**
     * Extra plugins kept per processor and merged into every job's plugin set. Any
     * TzxEscCodeAndBitmapSplitPlugin among their post-calculate plugins is set up again on each
     * non-reverse job with that job's listener, so the same plugin instance is rewired once per
     * job.
     */
    private final ConvertPluginSet<PrintElement, CalculateElement> extraPluginSet;

    public TzxEscInstructionJobProcessor(E instructionSet, ReceiptHandler handler,
                                         ReceiptXmlParseController<PrintElement> controller) {
        // Delegates with no extra plugins and no control converter.
        this(instructionSet, handler, controller, null, null);
    }

    public TzxEscInstructionJobProcessor(E instructionSet, ReceiptHandler handler,
                                         ReceiptXmlParseController<PrintElement> controller,
                                         ConvertPluginSet<PrintElement, CalculateElement> extraPluginSet,
                                         EscInstructionControlConverter controlConverter) {
        // The superclass's extra-plugin argument gets null because the extras are held here and
        // merged per job in buildJob instead.
        super(instructionSet, handler, controller, null, controlConverter);
        this.extraPluginSet = extraPluginSet;
    }

    @Override
    protected int buildJob(final PrintJobWrapper wrapper, final CommonJobBuilder.OnCommonBuildListener listener)
            throws Exception {
        // A mutable holder lets the anonymous listener add to a total that is declared outside it.
        // For example, chunks of 120 and 80 bytes leave value at 200.
        final DataLength dataLength = new DataLength();
        final ReceiptRenderType renderType = ReceiptRenderType.getType(wrapper);

        OnBuildListener onBuildListener = new OnBuildListener<byte[]>() {
            @Override
            public void onBuildSuccess(byte[] data, ReceiptRenderType renderType) throws Exception {
                // Null chunks are dropped without notifying the caller or changing the count.
                if (null == data) {
                    return;
                }

                // The chunk is forwarded first, so if the caller's listener throws, that chunk's
                // length is never counted.
                listener.onBuildSuccess(data, renderType);
                dataLength.value += data.length;
            }

            @Override
            public void onBuildProgress(byte[] data, ReceiptRenderType renderType, int progress) throws Exception {
                if (null == data) {
                    return;
                }

                listener.onBuildProgress(data, renderType, progress);
                dataLength.value += data.length;
            }
        };

        // Combines the wrapper's dpi, paper, type and font width with the instruction set's own
        // dpi and print density, plus printer info looked up by puid.
        PrintReceiptParams printParams = new PrintReceiptParams(wrapper.getDpi(), wrapper.getPaper(),wrapper.getType(),
                renderType, PrinterInfoUtils.getPrinterInfo(wrapper.getPuid()), wrapper.fontWidthParameter, mInstructionSet
                .getDpi(), mInstructionSet.getPrintDensity());

        ConvertPluginSet<PrintElement, CalculateElement> convertPluginSet = new ConvertPluginSet<>();
        convertPluginSet.addPrintPlugin(new TzxBuildPreElementPlugin(wrapper));
        convertPluginSet.addPrintPlugin(new LocalImageMappingPlugin());

        // Exactly one spacing plugin is added: a space plugin for double-width fonts, otherwise a
        // right-pitch plugin.
        if(isDoubleWidthFont(wrapper.fontWidthParameter)){
            convertPluginSet.addPostCalculatePlugin(new EscResultSpacePlugin());
        }else {
            convertPluginSet.addPostCalculatePlugin(new EscResultRightPitchPlugin());
        }

        // When not printing in reverse, only the existing split plugins are configured with this
        // job's generator, converter and listener. When printing in reverse, a bump font-split
        // plugin is added, built with the instruction set's speed and contrast.
        if(!((EscInstructionSet) mInstructionSet).isReversePrint()){
            for(ConverterPlugin<CalculateReceiptData<CalculateElement>> plugin : extraPluginSet
                    .getPostCalculatePlugins()){
                if(plugin instanceof TzxEscCodeAndBitmapSplitPlugin){
                    ((TzxEscCodeAndBitmapSplitPlugin)plugin).setup(mDataGeneratorController,
                            mDataConverter, onBuildListener);
                }
            }
        }else {
            convertPluginSet.addPostCalculatePlugin(new BumpEscInstructionFontSplitPlugin(mDataGeneratorController,
                    mDataConverter, mInstructionSet.getSpeed(), mInstructionSet.getContrast(),
                    onBuildListener));
        }
        // The extras are merged only after all job-local plugins have been added.
        convertPluginSet.merge(extraPluginSet);

        PrintReceiptData<PrintElement> printReceiptData;
        try {
            printReceiptData = mReceiptXmlParseController.parse(wrapper.getTemplate(), mReceiptHandler.getParsers(),
                    printParams);
            // Parse success is reported only once parse has returned.
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(wrapper.getPuid(), wrapper.getJobId(), true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(wrapper.getPuid(), wrapper.getJobId(), false);
            // The failure is reported first and then the original exception is rethrown unchanged.
            throw e;
        }

        try {
            convertToData(printReceiptData, mReceiptHandler.getCalculators(), convertPluginSet, onBuildListener,
                    wrapper.result);
            // 数据转换成功返回上报长度
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(
                    wrapper.getPuid(), wrapper.getJobId(), renderType, dataLength.value, true);
        } catch (Exception e) {
            // 数据转换失败时上报已生成的长度
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(wrapper.getPuid(), wrapper.getJobId(), renderType,
                    dataLength.value, false);
            throw e;
        }

        // This equals the length reported as drawn: the sum of the non-null chunks passed to the
        // listener.
        return dataLength.value;
    }

}
