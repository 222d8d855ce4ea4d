/*
 * Builds bitmap print jobs. isExecuteCurrent accepts jobs whose wrapper reports isBitmap, and
 * buildJob parses the job's XML template and then converts it through a chain of plugins into
 * IBitmap pieces delivered to the caller's listener. Template parsing and conversion each report
 * success or failure to PrinterMonitorReporter and rethrow any exception. Generators come from the
 * receipt handler, and every call to getDataConverter returns a new BitmapDataConverterProxy.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.DataLength;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.BitmapJobBuilder;
import com.sankuai.erp.core.driver.DriverRecords;
import com.sankuai.erp.core.monitor.PrinterMonitorReporter;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.BitmapDataConverterProxy;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.AdvancedLinePlugin;
import com.sankuai.erp.core.parser.plugin.BitmapRemainSpiltPlugin;
import com.sankuai.erp.core.parser.plugin.BitmapSortPlugin;
import com.sankuai.erp.core.parser.plugin.BitmapSplitPlugin;
import com.sankuai.erp.core.parser.plugin.BuildAfterElementPlugin;
import com.sankuai.erp.core.parser.plugin.BuildPreElementPlugin;
import com.sankuai.erp.core.parser.plugin.CheckFontPlugin;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.LocalImageMappingPlugin;
import com.sankuai.erp.core.parser.plugin.TextElementBorderPlugin;
import com.sankuai.erp.core.parser.plugin.TsplBgRectSortPlugin;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.Map;

public class BitmapJobProcessor<E extends EscInstructionSet>
        extends TemplateJobProcessor<BitmapDataConverterProxy, BitmapJobBuilder.OnBitmapBuildListener, IBitmap, E, PrintElement, CalculateElement> {

    public BitmapJobProcessor(E instructionSet, ReceiptHandler receiptHandler, ReceiptXmlParseController<PrintElement> receiptXmlParseController) {
        super(instructionSet, receiptHandler, receiptXmlParseController);
    }

    @Override
    protected boolean isExecuteCurrent(PrintJobWrapper jobWrapper) {
        // Only bitmap jobs are taken; other jobs pass on along the chain.
        return jobWrapper.isBitmap();
    }

    @Override
    protected int realProcess(PrintJobWrapper jobWrapper, DriverRecords driverRecords,
                              BitmapJobBuilder.OnBitmapBuildListener onBuildListener) throws Exception {
        // driverRecords is not passed on to the build.
        return buildJob(jobWrapper, onBuildListener);
    }

    @Override
    protected Map<String, Generator<CalculateElement>> getGenerators() {
        return mReceiptHandler.getGenerators();
    }

    @Override
    protected int buildJob(PrintJobWrapper jobWrapper, BitmapJobBuilder.OnBitmapBuildListener onBuildListener) throws Exception {
        DataLength data = new DataLength();
        // Every job here uses BITMAP_TO_INSTRUCTION, both in the receipt parameters and in the
        // monitor reports.
        ReceiptRenderType pageSwitch = ReceiptRenderType.BITMAP_TO_INSTRUCTION;
        PrintReceiptParams printReceiptParams = new PrintReceiptParams(jobWrapper.getDpi(),
                jobWrapper.getPaper(),
                jobWrapper.getType(),
                pageSwitch,
                PrinterInfoUtils.getPrinterInfo(jobWrapper.getPuid()),
                jobWrapper.fontWidthParameter,
                mInstructionSet.getDpi(),
                mInstructionSet.getPrintDensity());

        // Wraps the caller's listener: progress callbacks are forwarded as successes, and null
        // bitmaps are dropped before they reach onBuildListener.
        OnBuildListener<IBitmap> buildListener = new OnBuildListener<IBitmap>() {

            @Override
            public void onBuildProgress(IBitmap instruction, ReceiptRenderType pageSwitch, int current) throws Exception {
                onBuildSuccess(instruction, pageSwitch);
            }

            @Override
            public void onBuildSuccess(IBitmap result, ReceiptRenderType pageSwitch) throws Exception {
                if (result == null) {
                    return;
                }
                onBuildListener.onBuildSuccess(result, pageSwitch);
            }
        };

        //构建插件集合
        ConvertPluginSet<PrintElement, CalculateElement> convertPluginSet = new ConvertPluginSet<PrintElement, CalculateElement>()
                //检查当前数据要求的字体
                .addPrintPlugin(new CheckFontPlugin())
                //位图排序
                .addPrintPlugin(new BitmapSortPlugin())
                //添加打印前需要打印的元素
                .addPrintPlugin(new BuildPreElementPlugin(jobWrapper))
                //本地图片映射
                .addPrintPlugin(new LocalImageMappingPlugin())
                //高级排版的图文流排插件
                .addCalculatePlugin(new AdvancedLinePlugin())
                .addCalculatePlugin(new TextElementBorderPlugin())
                //计算完毕的数据切片转换插件
                .addCalculatePlugin(new BitmapSplitPlugin<>(mInstructionSet, mDataGeneratorController, mDataConverter, buildListener))
                //将rect元素移到队列首位
                .addPostCalculatePlugin(new TsplBgRectSortPlugin())
                //剩余切片的处理
                .addPostCalculatePlugin(new BitmapRemainSpiltPlugin<>(mInstructionSet, mDataGeneratorController, mDataConverter, buildListener))
                //添加打印后需要打印的元素
                .addPostCalculatePlugin(new BuildAfterElementPlugin(getFeedLine(jobWrapper)));

        //使用解析控制器解析模板
        PrintReceiptData<PrintElement> originData = null;
        try {
            // Parsing uses the handler's parsers. A failure is reported as a failed resolve and
            // rethrown, and success is reported before conversion starts.
            originData = mReceiptXmlParseController.parse(jobWrapper.getTemplate(), mReceiptHandler.getParsers(), printReceiptParams);
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(jobWrapper.getPuid(), jobWrapper.getJobId(), true);
        } catch (Exception exception) {
            PrinterMonitorReporter.getInstance().reportPrinterJobResolve(jobWrapper.getPuid(), jobWrapper.getJobId(), false);
            throw exception;
        }
        //将解析后的模板数据绑定数据转换成可以由生成器翻译的数据内容。
        try {
            // Applies the plugin set built above. TextElementBorderPlugin is registered among the
            // calculate plugins and creates "rect" elements, which TsplBgRectSortPlugin,
            // registered among the post-calculate plugins, collects. BitmapSplitPlugin and
            // BitmapRemainSpiltPlugin share buildListener, so their pieces reach onBuildListener
            // through the wrapper.
            convertToData(originData, mReceiptHandler.getCalculators(),
                    convertPluginSet, buildListener, jobWrapper.result);
            // data.value is both the reported size and the return value of buildJob.
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(jobWrapper.getPuid(), jobWrapper.getJobId(), pageSwitch, data.value, true);
        } catch (Exception exception) {
            // A failed conversion is reported with the same render type and then rethrown to the
            // caller.
            PrinterMonitorReporter.getInstance().reportPrinterJobDraw(jobWrapper.getPuid(), jobWrapper.getJobId(), pageSwitch, data.value, false);
            throw exception;
        }
        return data.value;
    }

    @Override
    protected BitmapDataConverterProxy getDataConverter() {
        // A new proxy is created on each call; nothing is cached here.
        return new BitmapDataConverterProxy();
    }

    @Override
    protected Logger getLogger() {
        return LoggerFactory.getLogger("BitmapJobProcessor");
    }
}
