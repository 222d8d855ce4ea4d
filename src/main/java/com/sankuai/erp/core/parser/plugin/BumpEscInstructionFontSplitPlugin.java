/*
 * Converts a calculated receipt into ESC data in batches and streams each batch to the build
 * listener with a render type and an estimated width, then empties the source element list. Text
 * elements are grouped into runs that share a line height (the truncated vertical font scale), and
 * each run is capped at maxElements. A graphic element closes the current run and is sent alone as
 * bitmap-to-instruction. measureLine supplies each element's height and a width estimate built
 * from baseWidth plus measured text widths.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.parser.calculate.InstructionTextMeasurer;
import com.sankuai.erp.core.parser.generator.DataGeneratorController;
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class BumpEscInstructionFontSplitPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    private static final Logger logger = LoggerFactory.getLogger("EscCodeAndBitmapSplitPlugin");

    private final EscDataConverter converter;
    private final DataGeneratorController<CalculateElement, byte[], EscDataConverter> generatorController;
    private final OnBuildListener<byte[]> buildListener;
    private final float baseWidth;
    private final float maxElements;

    public BumpEscInstructionFontSplitPlugin(DataGeneratorController<CalculateElement, byte[], EscDataConverter> generatorController, EscDataConverter converter, float scale, int maxElements, OnBuildListener<byte[]> buildListener) {
        this.generatorController = generatorController;
        this.buildListener = buildListener;
        this.converter = converter;
        // baseWidth is an allowance added once per element; for example, scale 2 gives 1000/2 - 30
        // = 470, and scale 1 gives 970.
        baseWidth = 1000f / scale - 30;
        this.maxElements = maxElements;
    }

    /**
     * Generates bytes for the batch with unbounded height limits and reports them with the given
     * width. It then clears the list so the caller can reuse it; an empty list is still generated
     * and reported.
     */
    private void flushBatch(List<CalculateElement> elements, ReceiptRenderType renderType, float width) throws Exception {
        CalculateReceiptData<CalculateElement> calculateReceiptData = new CalculateReceiptData<>();
        calculateReceiptData.addElements(elements);
        byte[] bytes = generatorController.generate2(calculateReceiptData, converter, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        buildListener.onBuildProgress(bytes, renderType, (int) width);
        elements.clear();
    }

    /**
     * Width estimate and line height of one element, as returned by measureLine.
     */
    class OneLine {
        float width;
        int height;

        public OneLine(float width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    /**
     * Spaces are stripped before measuring, and each text width is multiplied by yFontScale.
     * Height is the integer-truncated yFontScale, taking the largest among children with a floor
     * of 1. Example: baseWidth 470 and one text measuring 100 at yFontScale 2 give width 670 and
     * height 2.
     */
    private OneLine measureLine(CalculateElement calculateElement, InstructionTextMeasurer measurer) {
        if (CollectionsUtil.isEmpty(calculateElement.childElements)) {
            if (calculateElement.receiptText == null) {
                return new OneLine(baseWidth, 1);
            }
            String menuName = calculateElement.receiptText.content.replaceAll(" ", "");
            return new OneLine(baseWidth + measurer.measure(menuName, calculateElement.receiptText.printFont).width * calculateElement.receiptText.printFont.yFontScale, (int) calculateElement.receiptText.printFont.yFontScale);
        } else {
            float width = baseWidth;
            int height = 1;
            for (CalculateElement element : calculateElement.childElements) {
                if (element.receiptText == null) {
                    continue;
                }
                height = (int) Math.max(element.receiptText.printFont.yFontScale, height);
                String menuName = element.receiptText.content.replaceAll(" ", "");
                width += measurer.measure(menuName, element.receiptText.printFont).width * element.receiptText.printFont.yFontScale;
            }
            return new OneLine(width, height);
        }
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData, PrintReceiptParams printReceiptParams) throws Exception {
        if (calculateReceiptData == null) {
            logger.warn("apply() -> calculateReceiptData is null");
            return;
        }

        List<CalculateElement> calculateElements = calculateReceiptData.getElements();
        if (calculateElements == null) {
            logger.warn("apply() -> No element");
            return;
        }
        List<CalculateElement> tmp = new ArrayList<>();
        float halfLineWidth = 0;
        InstructionTextMeasurer measurer = new InstructionTextMeasurer(printReceiptParams.getPrintReceiptConfig());
        // Starts at 1, so a first element of height 1 joins the empty batch without a flush.
        int lastHeight = 1;
        for (CalculateElement calculateElement : calculateElements) {
            // The cap is checked before adding, so a batch holds maxElements elements before it is
            // flushed.
            if (tmp.size() >= maxElements) {
                flushBatch(tmp, ReceiptRenderType.INSTRUCTION, halfLineWidth);
                halfLineWidth = 0;
            }
            // 图片类元素单独以图片转指令的方式输出
            if (ReceiptUitl.isGraphicElement(calculateElement.elementId)) {
                flushBatch(tmp, ReceiptRenderType.INSTRUCTION, halfLineWidth);
                tmp.add(calculateElement);
                flushBatch(tmp, ReceiptRenderType.BITMAP_TO_INSTRUCTION, 0);
                halfLineWidth = 0;
                continue;
            }
            OneLine oneLine = measureLine(calculateElement, measurer);
            // A change of line height closes the previous run and reports its accumulated width;
            // the new element starts the next run.
            if (lastHeight != oneLine.height) {
                flushBatch(tmp, ReceiptRenderType.INSTRUCTION, halfLineWidth);
                halfLineWidth = 0;
                tmp.add(calculateElement);
                lastHeight = oneLine.height;
            } else {
                tmp.add(calculateElement);
            }
            halfLineWidth += oneLine.width;
        }
        // Sends the last run, then clears the input list so later stages see no elements.
        flushBatch(tmp, ReceiptRenderType.INSTRUCTION, halfLineWidth);
        calculateElements.clear();
    }
}
