/*
 * Turns a parsed receipt template into printer output in fixed stages driven by convertToData.
 * Print plugins adjust the parsed data, each element's calculator lays it out, and the results are
 * stacked into one CalculateReceiptData. Calculate plugins run after every merge, TSPL jobs are
 * then centred, post-calculate plugins run, and the data generator produces output that goes to
 * the listener. Subclasses supply the data converter and generator map, which the constructor
 * fetches once, and implement buildJob to drive these stages for one job. The accumulated height
 * of relative elements is the state that links stacking, centring and the final output height.
 */
package com.sankuai.erp.core.parser.processor;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.LayoutType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintJobWrapper;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptResult;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.calculate.calculator.Calculator;
import com.sankuai.erp.core.parser.generator.DataConverter;
import com.sankuai.erp.core.parser.generator.DataGeneratorController;
import com.sankuai.erp.core.parser.generator.element.Generator;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.plugin.ConverterPlugin;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * 模板打印任务处理器：解析后的小票数据经插件和计算器处理后，交由生成器输出打印数据
 */

public abstract class TemplateJobProcessor<T extends DataConverter<R>,
        S extends OnBuildListener, R, U extends InstructionSet, V extends PrintElement, C extends CalculateElement>
        extends AbstractJobProcessor<S, U> {

    protected final ReceiptXmlParseController<V> mReceiptXmlParseController;
    protected final ReceiptHandler mReceiptHandler;
    /**
     * Built once in the constructor from getGenerators(); convertToData calls its generate2 with
     * the merged data and mDataConverter.
     */
    protected final DataGeneratorController<C, R, T> mDataGeneratorController;
    protected T mDataConverter;

    /**
     * The receipt handler is assigned before getGenerators() and getDataConverter() run, because
     * TsplJobProcessor's getGenerators reads it. Any field declared in a subclass is still unset
     * while these two overrides execute.
     */
    public TemplateJobProcessor(U instructionSet, ReceiptHandler receiptHandler,
            ReceiptXmlParseController<V> receiptXmlParseController) {
        super(instructionSet);
        this.mReceiptXmlParseController = receiptXmlParseController;
        this.mReceiptHandler = receiptHandler;
        this.mDataGeneratorController = new DataGeneratorController<>(getGenerators());
        this.mDataConverter = getDataConverter();
    }

    protected abstract T getDataConverter();

    protected abstract Map<String, Generator<C>> getGenerators();

    protected abstract int buildJob(PrintJobWrapper wrapper, S listener) throws Exception;

    /**
     * A feed line of -1 is treated as unset and replaced by mInstructionSet.getRetryCount(); any
     * other value, including 0, is returned as is.
     */
    protected int getFeedLine(PrintJobWrapper wrapper) {
        return wrapper.getFeedLine() == -1 ?
                mInstructionSet.getRetryCount() : wrapper.getFeedLine();
    }

    /**
     * Converts one receipt and delivers the whole output once through listener.onBuildSuccess. The
     * null checks throw IllegalArgumentException before any plugin runs, and an empty calculator
     * map is rejected the same way as a null one.
     */
    protected <L extends OnBuildListener<R>> void convertToData(PrintReceiptData<V> printReceiptData,
            Map<String, Calculator<C, V>> map,
            ConvertPluginSet<V, C> pluginSet, L listener, ReceiptResult receiptResult) throws Exception {
        if (printReceiptData == null) {
            throw new IllegalArgumentException("convertToData() -> receiptData is null");
        }
        if (listener == null) {
            throw new IllegalArgumentException("convertToData() -> listener is null");
        }
        if (pluginSet == null) {
            throw new IllegalArgumentException("convertToData() -> pluginSet is null");
        }
        if (CollectionsUtil.isEmpty(map)) {
            throw new IllegalArgumentException("convertToData() -> calculatorMap is null");
        }
        PrintReceiptParams printReceiptParams = printReceiptData.getPrintReceiptParams();
        if (printReceiptParams == null) {
            throw new IllegalArgumentException("convertToData() -> printReceiptParams is null");
        }

        CalculateReceiptData<C> calculateReceiptData = new CalculateReceiptData<>();

        List<ConverterPlugin<PrintReceiptData<V>>> printPlugins = pluginSet.getPrintPlugins();
        List<ConverterPlugin<CalculateReceiptData<C>>> plugins = pluginSet.getCalculatePlugins();
        List<ConverterPlugin<CalculateReceiptData<C>>> afterPlugins = pluginSet.getPostCalculatePlugins();
        // Print plugins run before the element list is read, so any change they make to the parsed
        // elements is what gets calculated.
        executeBeforePlugin(printReceiptData, printPlugins, printReceiptParams);
        final List<V> elements = printReceiptData.getElements();
        calculateReceiptData.setReceiptParams(printReceiptParams);
        calculateReceiptData.setInitParameter(printReceiptData.getReceiptInitParameter());
        Objects.requireNonNull(elements, "convertToData() -> elements is null");
        // Null elements, and elements whose elementId has no calculator, are skipped without
        // error, so they produce no output.
        for (V e : elements) {
            if (e == null) {
                continue;
            }
            Calculator<C, V> calculator = map.get(e.elementId);
            if (calculator == null) {
                continue;
            }

            CalculateReceiptData<C> data = calculator.calculate(e,printReceiptParams);
            // Each non-empty chunk is merged first, and then the calculate plugins run over the
            // whole accumulated data. They therefore run once per merged element and see
            // everything laid out so far.
            if (data != null && !CollectionsUtil.isEmpty(data.getElements())) {
                checkCalculateResult(calculateReceiptData, data, printReceiptData.getPrintReceiptParams(), receiptResult);
                executePlugin(calculateReceiptData, plugins, printReceiptParams);

            }
        }
        // Centring must follow all merges because it uses the final relative width and height. It
        // comes before the post-calculate plugins so that they see the shifted coordinates.
        translateCoordinateOrigin(printReceiptData, printReceiptParams, calculateReceiptData);
        executePlugin(calculateReceiptData, afterPlugins, printReceiptParams);
        PrintReceiptConfig receiptConfig = printReceiptParams.getPrintReceiptConfig();

        // TSPL labels use the configured label height as the output height; other job types use
        // the stacked height of the relative elements.
        int height = printReceiptParams.getJobType() == JobType.TSPL_XML
                ? receiptConfig.getReceiptHeight()
                : calculateReceiptData.getRelativeElementsHeight();
        listener.onBuildSuccess(mDataGeneratorController.generate2(calculateReceiptData,
                        mDataConverter, printReceiptData.getReceiptInitParameter(), receiptConfig.getReceiptWidth(),
                        height),
                printReceiptParams.getReceiptRenderType());
    }

    /**
     * TSPL模板按初始化参数中的方向，将相对布局的元素及其子元素平移到居中位置
     */
    private void translateCoordinateOrigin(PrintReceiptData<V> receiptData, PrintReceiptParams printParams,
                                           CalculateReceiptData<C> calculateReceiptData) {
        if (printParams == null || JobType.TSPL_XML != printParams.getJobType()) {
            return;
        }
        if (receiptData == null || calculateReceiptData == null) {
            return;
        }
        ReceiptInitParameter receiptInitParameter = receiptData.getReceiptInitParameter();
        PrintReceiptConfig receiptConfig = printParams.getPrintReceiptConfig();
        if (receiptInitParameter == null || receiptConfig == null) {
            return;
        }
        String orientation = receiptInitParameter.getOrientation();
        int offsetX = 0;
        int offsetY = 0;
        // The offsets split the free space evenly. For a label 400 wide with content 300 wide,
        // offsetX is (400 - 300) / 2 = 50. Content larger than the label gives a negative offset,
        // and an unknown orientation leaves everything in place.
        switch (orientation) {
            case "center":
                offsetX = (receiptConfig.getReceiptWidth() -
                        calculateReceiptData.getRelativeElementsWidth()) / 2;
                offsetY = (receiptConfig.getReceiptHeight() -
                        calculateReceiptData.getRelativeElementsHeight()) / 2;
                break;
            case "horizontal":
                offsetX = (receiptConfig.getReceiptWidth() -
                        calculateReceiptData.getRelativeElementsWidth()) / 2;
                break;
            case "vertical":
                offsetY = (receiptConfig.getReceiptHeight() -
                        calculateReceiptData.getRelativeElementsHeight()) / 2;
                break;
            default:
                return;
        }
        if (offsetX == 0 && offsetY == 0) {
            return;
        }
        // Only elements with a RELATIVE layout, and their direct children, move; absolute elements
        // keep their coordinates and deeper descendants are not visited.
        for (C calculateElement : calculateReceiptData.getElements()) {
            ReceiptLayout layout = calculateElement.receiptLayout;
            if (layout.layoutType == LayoutType.RELATIVE) {
                layout.translateX(offsetX);
                layout.translateY(offsetY);
            }

            List<CalculateElement> childElements = calculateElement.childElements;
            if (CollectionsUtil.isEmpty(childElements)) {
                continue;
            }
            for (CalculateElement child : childElements) {
                ReceiptLayout childLayout = child.receiptLayout;
                if (childLayout.layoutType == LayoutType.RELATIVE) {
                    childLayout.translateX(offsetX);
                    childLayout.translateY(offsetY);
                }
            }
        }
        // The stacked height grows by offsetY so that the top margin added by centring is counted;
        // the width is left unchanged.
        calculateReceiptData.setRelativeElementsHeight(calculateReceiptData.getRelativeElementsHeight() + offsetY);
    }

    /**
     * Applies each plugin in list order to the shared data, skipping null entries; an exception
     * from any plugin aborts the conversion.
     */
    private void executePlugin(CalculateReceiptData<C> calculateReceiptData,
            List<ConverterPlugin<CalculateReceiptData<C>>> plugins, PrintReceiptParams printParams) throws Exception {
        for (ConverterPlugin<CalculateReceiptData<C>> plugin : plugins) {
            if (plugin == null) {
                continue;
            }
            plugin.apply(calculateReceiptData, printParams);
        }
    }

    /**
     * Same loop as executePlugin, but over the plugins that work on the parsed print data.
     */
    private void executeBeforePlugin(PrintReceiptData<V> printReceiptData,
            List<ConverterPlugin<PrintReceiptData<V>>> plugins, PrintReceiptParams printParams) throws Exception {
        for (ConverterPlugin<PrintReceiptData<V>> plugin : plugins) {
            if (plugin == null) {
                continue;
            }
            plugin.apply(printReceiptData, printParams);
        }
    }

    /**
     * Merges one calculator's chunk into the accumulated data. Relative elements are pushed below
     * everything stacked so far, absolute elements keep their own position, and the stacked height
     * and widest width are updated. For example, with 120 already stacked, a chunk element at y 10
     * moves to 130, and a chunk height of 40 makes the total 160.
     */
    private void checkCalculateResult(CalculateReceiptData<C> calculateReceiptData,
            CalculateReceiptData<C> data, PrintReceiptParams printParams, ReceiptResult receiptResult) {
        // Read before the chunk is added, so the shift equals the height of all earlier chunks.
        int addHeight = calculateReceiptData.getRelativeElementsHeight();
        List<C> elements = data.getElements();
        int maxY = 0;
        for (C e : elements) {
            ReceiptLayout layout = e.receiptLayout;
            if (layout.layoutType == LayoutType.RELATIVE) {
                //做累加，根据元素的高度进行对Y轴的偏移累加
                e.translateY(addHeight);
            } else {
                maxY = Math.max(maxY, layout.y + layout.measuredBoxHeight);
            }

            receiptResult.addTextLines(ReceiptUitl.getTotalLines(elements));
            receiptResult.addBitmapHeight(ReceiptUitl.getTotalHeight(elements, printParams.isBitmap()));
            receiptResult.addBitmapSize(ReceiptUitl.getTotalArea(elements, printParams.isBitmap()));

        }
        calculateReceiptData.addElements(elements);
        calculateReceiptData.setRelativeElementsHeight(
                calculateReceiptData.getRelativeElementsHeight() + data.getRelativeElementsHeight());
        // The width is the widest chunk rather than a sum, since chunks stack vertically: max(300,
        // 250) gives 300.
        calculateReceiptData.setRelativeElementsWidth(
                Math.max(calculateReceiptData.getRelativeElementsWidth(), data.getRelativeElementsWidth()));
    }
}
