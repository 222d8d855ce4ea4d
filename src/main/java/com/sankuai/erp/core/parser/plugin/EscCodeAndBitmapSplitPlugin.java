/*
 * Turns a calculated receipt into ESC data in pieces. Consecutive non-graphic elements are
 * converted together as instruction data, and each graphic element is converted alone as
 * bitmap-to-instruction. Each piece is delivered through onBuildSuccess in element order, and the
 * source list is cleared at the end, so later stages see no elements.
 */
package com.sankuai.erp.core.parser.plugin;

import com.sankuai.erp.core.OnBuildListener;
import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.CalculateReceiptData;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.parser.generator.DataGeneratorController;
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.utils.CollectionsUtil;
import com.sankuai.erp.core.utils.ReceiptUitl;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.ArrayList;
import java.util.List;

public class EscCodeAndBitmapSplitPlugin implements ConverterPlugin<CalculateReceiptData<CalculateElement>> {
    private static final Logger logger = LoggerFactory.getLogger(EscCodeAndBitmapSplitPlugin.class.getSimpleName());

    private final EscDataConverter converter;
    private final DataGeneratorController<CalculateElement, byte[], EscDataConverter> generatorController;
    private final OnBuildListener<byte[]> buildListener;

    public EscCodeAndBitmapSplitPlugin(DataGeneratorController<CalculateElement, byte[], EscDataConverter> generatorController, EscDataConverter converter, OnBuildListener<byte[]> buildListener) {
        this.generatorController = generatorController;
        this.buildListener = buildListener;
        this.converter = converter;
    }

    /**
     * Builds a fresh receipt from the batch, generates with unbounded limits, reports the bytes
     * and clears the batch for reuse; an empty batch is still generated and reported.
     */
    private void flushBatch(List<CalculateElement> elements, ReceiptRenderType renderType) throws Exception {
        CalculateReceiptData<CalculateElement> calculateReceiptData = new CalculateReceiptData<>();
        calculateReceiptData.addElements(elements);
        byte[] bytes = generatorController.generate2(calculateReceiptData, converter, null, Integer.MAX_VALUE, Integer.MAX_VALUE);
        buildListener.onBuildSuccess(bytes, renderType);
        elements.clear();
    }

    @Override
    public void apply(CalculateReceiptData<CalculateElement> calculateReceiptData,
                     PrintReceiptParams printReceiptParams) throws Exception {
        if (calculateReceiptData == null) {
            logger.warn("apply() -> calculateReceiptData is null");
            return;
        }

        List<CalculateElement> elements = calculateReceiptData.getElements();
        // An empty list also returns early here, so nothing at all is reported for it.
        if (CollectionsUtil.isEmpty(elements)) {
            logger.warn("apply() -> No element");
            return;
        }

        List<CalculateElement> tmp = new ArrayList<>();
        for (CalculateElement calculateElement : elements) {
            // 图片类元素单独以图片转指令的方式输出
            if (ReceiptUitl.isGraphicElement(calculateElement.elementId)) {
                flushBatch(tmp, ReceiptRenderType.INSTRUCTION);
                tmp.add(calculateElement);
                flushBatch(tmp, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
            } else {
                tmp.add(calculateElement);
            }
        }
        // Final flush for trailing text, after which the input is emptied.
        flushBatch(tmp, ReceiptRenderType.INSTRUCTION);
        elements.clear();
    }
}
