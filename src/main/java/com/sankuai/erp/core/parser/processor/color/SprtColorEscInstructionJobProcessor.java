/*
 * ESC instruction job processor for SPRT colour printers. It inherits the parent's parsing, plugin
 * and conversion flow and changes only the data converter, which becomes an SPRT-specific one
 * built from the instruction set.
 */
package com.sankuai.erp.core.parser.processor.color;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.parser.generator.color.SPRTEscDataConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.processor.EscInstructionJobProcessor;

public class SprtColorEscInstructionJobProcessor<E extends EscInstructionSet>
        extends EscInstructionJobProcessor<E> {



    /**
     * Builds the processor without extra plugins or a control converter.
     */
    public SprtColorEscInstructionJobProcessor(E instructionSet, ReceiptHandler handler,
                                               ReceiptXmlParseController<PrintElement> controller) {
        super(instructionSet, handler, controller);
    }

    /**
     * Extra plugins and the control converter are handed to the parent as they are.
     */
    public SprtColorEscInstructionJobProcessor(E instructionSet, ReceiptHandler handler,
                                               ReceiptXmlParseController<PrintElement> controller,
                                               ConvertPluginSet<PrintElement, CalculateElement> extraPluginSet,
                                               EscInstructionControlConverter controlConverter) {
        super(instructionSet, handler, controller, extraPluginSet, controlConverter);
    }

    /**
     * Returns a new SPRT converter on every call, built from mInstructionSet.
     */
    @Override
    protected EscDataConverter getDataConverter() {
        return new SPRTEscDataConverter(mInstructionSet);
    }
}
