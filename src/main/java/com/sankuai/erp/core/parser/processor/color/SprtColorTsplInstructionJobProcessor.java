/*
 * TSPL instruction job processor for SPRT colour printers. It reuses the parent flow and swaps in
 * an SPRT-specific TSPL data converter.
 */
package com.sankuai.erp.core.parser.processor.color;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.TsplDataConverter;
import com.sankuai.erp.core.parser.generator.color.SPRTTsplDataConverter;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.processor.TsplInstructionJobProcessor;

public class SprtColorTsplInstructionJobProcessor<E extends TsplInstructionSet>
        extends TsplInstructionJobProcessor<E> {

    public SprtColorTsplInstructionJobProcessor(E instructionSet, ReceiptHandler handler,
                                                ReceiptXmlParseController<PrintElement> controller) {
        super(instructionSet, handler, controller);
    }

    /**
     * Creates a fresh SPRT TSPL converter around mInstructionSet each time.
     */
    @Override
    protected TsplDataConverter getDataConverter() {
        return new SPRTTsplDataConverter(mInstructionSet);
    }
}
