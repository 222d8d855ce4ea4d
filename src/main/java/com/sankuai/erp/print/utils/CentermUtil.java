/*
 * Builds a CentermMobileJobProcessor from three parts: the ESC instruction set taken from the
 * driver's instruction set, the receipt handler registered for ESC_XML jobs with
 * BITMAP_TO_INSTRUCTION rendering, and a new XML parse controller. A null instruction set yields
 * null instead of a processor.
 */
package com.sankuai.erp.print.utils;

import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.BitmapJobBuilder;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.ReceiptHandlerRegistry;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseControllerImpl;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.print.v2.CentermMobileJobProcessor;

public class CentermUtil {
    public static JobProcessor<BitmapJobBuilder.OnBitmapBuildListener> createJobProcessor(
            DriverInstructionSet instructionSet) {
        if (instructionSet == null) {
            return null;
        }
        final EscInstructionSet escInstructionSet = instructionSet.getEscInstructionSet();
        // The registry key fixes the handler to ESC_XML jobs rendered as BITMAP_TO_INSTRUCTION.
        final ReceiptHandler toInstruction = ReceiptHandlerRegistry.getHandler(JobType.ESC_XML,
                ReceiptRenderType.BITMAP_TO_INSTRUCTION);
        // A new controller is created on each call rather than shared between processors.
        final ReceiptXmlParseControllerImpl directText = new ReceiptXmlParseControllerImpl<>();
        return new CentermMobileJobProcessor<>(escInstructionSet, toInstruction, directText);
    }
}
