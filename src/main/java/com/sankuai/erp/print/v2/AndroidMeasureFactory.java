/*
 * Hands out the one AndroidTextMeasurer created with this factory for every render type; the type
 * argument is ignored, so all callers of the same factory share that measurer.
 */
package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.parser.calculate.MeasureToolFactory;
import com.sankuai.erp.core.parser.calculate.TextMeasurer;
import com.sankuai.erp.print.image.AndroidTextMeasurer;

public class AndroidMeasureFactory implements MeasureToolFactory.ITextMeasurerFactory {

    private TextMeasurer textMeasurer = new AndroidTextMeasurer();

    @Override
    public TextMeasurer create(ReceiptRenderType type) {
        return textMeasurer;
    }
}
