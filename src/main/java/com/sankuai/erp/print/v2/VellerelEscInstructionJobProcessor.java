package com.sankuai.erp.print.v2;

import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.generator.EscDataConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseController;
import com.sankuai.erp.core.parser.processor.EscInstructionJobProcessor;

public class VellerelEscInstructionJobProcessor<E extends EscInstructionSet> extends EscInstructionJobProcessor<E> {
    public VellerelEscInstructionJobProcessor(E instructionSet, ReceiptHandler handler, ReceiptXmlParseController<PrintElement> controller) {
        super(instructionSet, handler, controller);
    }

    @Override
    protected EscDataConverter getDataConverter() {
        // This is the only change from the base processor: text goes through
        // VellerelEscDataConverter, so % signs arrive doubled. A new converter is created on every
        // call.
        return new VellerelEscDataConverter(mInstructionSet);
    }
}
