/*
 * TSPL bitmap job processor for SPRT colour printers. It reuses the parent flow and supplies an
 * SPRT-specific bitmap-to-byte converter.
 */
package com.sankuai.erp.core.parser.processor.color;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.TsplBmToByteDataConverter;
import com.sankuai.erp.core.parser.generator.color.SPRTTsplBmToByteDataConverter;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.processor.TsplBitmapJobProcessor;

public class SprtColorTsplBitmapJobProcessor<E extends TsplInstructionSet>
        extends TsplBitmapJobProcessor<E> {


    public SprtColorTsplBitmapJobProcessor(E instructionSet, ReceiptHandler handler,
                                           ReceiptXmlParseController<PrintElement> controller) {
        super(instructionSet, handler, controller);
    }

    /**
     * A new converter bound to the current instruction set is created on each call.
     */
    @Override
    protected TsplBmToByteDataConverter getDataConverter() {
        return new SPRTTsplBmToByteDataConverter(mInstructionSet);
    }

}
