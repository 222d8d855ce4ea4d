/*
 * Turns an ESC XML job with the INSTRUCTION render type into ESC command bytes. buildJob wraps the
 * caller's listener so that non-null chunks are forwarded and counted, and builds the print
 * parameters. It then assembles a plugin set for this job. The post-calculate plugins are picked
 * by two things: whether the font is double width, and whether the instruction set prints in
 * reverse. Plugins given at construction are merged in after that. The template is parsed and
 * converted, each stage is reported to the monitor, and the counted body length is returned.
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
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.BuildPreElementPlugin;
import com.sankuai.erp.core.parser.plugin.BumpEscInstructionFontSplitPlugin;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.EscCodeAndBitmapSplitPlugin;
import com.sankuai.erp.core.parser.plugin.EscResultRightPitchPlugin;
import com.sankuai.erp.core.parser.plugin.EscResultSpacePlugin;
import com.sankuai.erp.core.parser.plugin.LocalImageMappingPlugin;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

/**
 * Xml转Esc指令并带有渲染效果插件的任务处理器
 */
public class EscInstructionJobProcessor<E extends EscInstructionSet>
        extends EscJobProcessor<E, EscDataConverter> {
    /**
     * Extra plugins merged into every job's plugin set; the three-argument constructor leaves this
     * null.
     */
    private final ConvertPluginSet<PrintElement, CalculateElement> pluginSet;

    /**
     * Uses no extra plugins and, through EscJobProcessor, the default control converter.
     */
    public EscInstructionJobProcessor(E escInstructionSet, ReceiptHandler receiptHandler, ReceiptXmlParseController<PrintElement> parseController) {
        this(escInstructionSet, receiptHandler, parseController, null, null);
    }

    public EscInstructionJobProcessor(E escInstructionSet,
                                      ReceiptHandler receiptHandler,
                                      ReceiptXmlParseController<PrintElement> parseController,
                                      ConvertPluginSet<PrintElement, CalculateElement> pluginSet,
                                      EscInstructionControlConverter controlConverter) {
        super(escInstructionSet, receiptHandler, parseController, controlConverter);
        this.pluginSet = pluginSet;
    }

    /**
     * Counts only body bytes that pass through the wrapper listener; EscJobProcessor.realProcess
     * adds the prefix and suffix lengths.
     */
    @Override
    protected int buildJob(PrintJobWrapper printJobWrapper,
                           final CommonJobBuilder.OnCommonBuildListener onBuildListener) throws Exception {
        // Held in an object so that the anonymous listener can add to it.
        final DataLength length = new DataLength();
        ReceiptRenderType renderType = ReceiptRenderType.getType(printJobWrapper);

        // Null chunks are skipped, and a chunk is counted only after the outer listener has
        // accepted it without throwing.
        OnBuildListener<byte[]> listener = new OnBuildListener<byte[]>() {
            @Override
            public void onBuildSuccess(byte[] bytes, ReceiptRenderType receiptRenderType) throws Exception {
                if (bytes == null) return;
                onBuildListener.onBuildSuccess(bytes, receiptRenderType);
                length.value += bytes.length;
            }

            @Override
            public void onBuildProgress(byte[] bytes, ReceiptRenderType receiptRenderType, int capacity) throws Exception {
                if (bytes == null) return;
                onBuildListener.onBuildProgress(bytes, receiptRenderType, capacity);
                length.value += bytes.length;
            }
        };

        // Combines the job's own dpi, paper and font widths with the instruction set's dpi and
        // print density.
        PrintReceiptParams params = new PrintReceiptParams(printJobWrapper.getDpi(),
                printJobWrapper.getPaper(),
                printJobWrapper.getType(),
                renderType,
                PrinterInfoUtils.getPrinterInfo(printJobWrapper.getPuid()),
                printJobWrapper.fontWidthParameter,
                mInstructionSet.getDpi(),
                mInstructionSet.getPrintDensity());

        // Built fresh for each job, because BuildPreElementPlugin is tied to this job and the
        // split plugins below hold this job's counting listener. This local hides the field, which
        // is reached only through this.pluginSet when merging.
        ConvertPluginSet<PrintElement, CalculateElement> pluginSet = new ConvertPluginSet<PrintElement, CalculateElement>()
                .addPrintPlugin(new BuildPreElementPlugin(printJobWrapper))
                .addPrintPlugin(new LocalImageMappingPlugin());

        // With fontA 12 and Chinese 24 the font counts as double width and the space plugin is
        // used; with fontA 12 and Chinese 20 the right-pitch plugin is used.
        if (isDoubleWidthFont(printJobWrapper.fontWidthParameter)) {
            pluginSet.addPostCalculatePlugin(new EscResultSpacePlugin());
        } else {
            pluginSet.addPostCalculatePlugin(new EscResultRightPitchPlugin());
        }

        // 正向打印或者不支持逆向打印的指令集
        if (!mInstructionSet.isReversePrint()) {
            // This splitter receives the counting listener, so any bytes it emits count toward the
            // returned length.
            pluginSet.addPostCalculatePlugin(new EscCodeAndBitmapSplitPlugin(
                    mDataGeneratorController,
                    mDataConverter,
                    listener));
        } else {
            /*
             * 反向打印支持,需要设置反向打印的参数：打印速度,打印浓度
             */
            pluginSet.addPostCalculatePlugin(new BumpEscInstructionFontSplitPlugin(
                    mDataGeneratorController,
                    mDataConverter,
                    mInstructionSet.getSpeed(),
                    mInstructionSet.getContrast(),
                    listener));
        }
        // 合并构造时传入的插件集合
        pluginSet.merge(this.pluginSet);

        // Kept outside the try so that conversion can use the parsed result.
        PrintReceiptData<PrintElement> data;
        try {
            // On failure the unresolved job is reported and the exception rethrown, so no drawing
            // happens.
            data = mReceiptXmlParseController.parse(printJobWrapper.getTemplate(),
                    mReceiptHandler.getParsers(),
                    params);
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(printJobWrapper.getPuid(), printJobWrapper.getJobId(), true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(printJobWrapper.getPuid(), printJobWrapper.getJobId(), false);
            throw e;
        }

        // If conversion fails, the draw report carries only the bytes already counted.
        try {
            // 将解析出来的Element，通过指令转换，生成最终的数据指令
            convertToData(data, mReceiptHandler.getCalculators(), pluginSet, listener, printJobWrapper.result);
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(printJobWrapper.getPuid(), printJobWrapper.getJobId(), renderType, length.value, true);
        } catch (Exception e) {
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(printJobWrapper.getPuid(), printJobWrapper.getJobId(), renderType, length.value, false);
            throw e;
        }
        return length.value;
    }

    @Override
    protected EscDataConverter getDataConverter() {
        return new EscDataConverter(mInstructionSet);
    }


    @Override
    protected Logger getLogger() {
        return LoggerFactory.getLogger(EscInstructionJobProcessor.class.getSimpleName());
    }

    /**
     * Matches ESC_XML jobs with the INSTRUCTION render type; the raw-data subclasses override this
     * with their own job types.
     */
    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper job) {
        return job.getType() == JobType.ESC_XML &&
                (ReceiptRenderType.getType(job) == ReceiptRenderType.INSTRUCTION);
    }
}
