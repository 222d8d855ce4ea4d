/*
 * Job processor for converting ESC bitmaps to bytes on SPRT colour printers. It keeps the parent's
 * whole job flow and only supplies an SPRT-specific bitmap-to-byte data converter built from its
 * instruction set.
 */
package com.sankuai.erp.core.parser.processor.color;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.EscBmToByteDataConverter;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.parser.generator.color.SPRTEscBmToByteDataConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.processor.EscBitmapToByteJobProcessor;

public class SprtColorEscBitmapToByteJobProcessor<E extends EscInstructionSet>
        extends EscBitmapToByteJobProcessor<E> {

    public SprtColorEscBitmapToByteJobProcessor(E instructionSet, ReceiptHandler handler,
                                                ReceiptXmlParseController<PrintElement> controller) {
        super(instructionSet, handler, controller);
    }

    /**
     * Passes the control converter through to the parent unchanged.
     */
    public SprtColorEscBitmapToByteJobProcessor(E instructionSet, ReceiptHandler handler,
                                                ReceiptXmlParseController<PrintElement> controller,
                                                EscInstructionControlConverter controlConverter) {
        super(instructionSet, handler, controller, controlConverter);
    }

    /**
     * Each call builds a new converter around the current instruction set rather than reusing one.
     */
    @Override
    protected EscBmToByteDataConverter getDataConverter() {
        return new SPRTEscBmToByteDataConverter(mInstructionSet);
    }
}
