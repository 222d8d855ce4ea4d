/*
 * Helpers for the printer driven through VellerelJobBuilder: they map the shared Align enum onto
 * Printer.Alignment, build two kinds of job processor from a DriverInstructionSet, and detect the
 * device by its model string. The step processor converts XML receipts through the
 * bitmap-to-instruction handler, while the common processor is a chain of five processors linked
 * through addNextProcessor and entered at the cash box processor. Both builders return null for a
 * null instruction set.
 */
package com.sankuai.erp.print.utils;

import android.os.Build;

import com.landicorp.android.eptapi.device.Printer;
import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.ReceiptHandlerRegistry;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseControllerImpl;
import com.sankuai.erp.core.parser.processor.AbstractJobProcessor;
import com.sankuai.erp.core.parser.processor.CashBoxJobProcessor;
import com.sankuai.erp.core.parser.processor.EscBitmapToByteJobProcessor;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataEscJobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataJobProcessor;
import com.sankuai.erp.core.utils.CommonUtils;
import com.sankuai.erp.print.v2.VellerelEscInstructionJobProcessor;
import com.sankuai.erp.print.v2.VellerelJobBuilder;
import com.sankuai.erp.print.v2.VellerelStepJobProcessor;

/**
 * 联迪打印机工具
 *
 */
public class VellerelPrinterUtil {
    public static Printer.Alignment toVellerelAlignment(Align align) {
        // Null, and any value other than CENTER or RIGHT, maps to LEFT.
        if (align == null) {
            return Printer.Alignment.LEFT;
        }
        switch (align) {
            case CENTER:
                return Printer.Alignment.CENTER;
            case RIGHT:
                return Printer.Alignment.RIGHT;
            default:
                return Printer.Alignment.LEFT;
        }
    }

    public static JobProcessor<VellerelJobBuilder.OnBitmapBuildListener> createStepJobProcessor(
            DriverInstructionSet instructionSet) {
        if (instructionSet == null) {
            return null;
        }
        // Same handler lookup as the one feeding the bitmap-to-byte processor in
        // createCommonJobProcessor.
        final ReceiptHandler toInstruction = ReceiptHandlerRegistry.getHandler(JobType.ESC_XML, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
        final ReceiptXmlParseControllerImpl directText = new ReceiptXmlParseControllerImpl<>();
        return new VellerelStepJobProcessor<>(instructionSet.getEscInstructionSet(), toInstruction, directText);
    }

    public static JobProcessor<CommonJobBuilder.OnCommonBuildListener> createCommonJobProcessor(
            DriverInstructionSet instructionSet) {
        if (instructionSet == null) {
            return null;
        }
        final EscInstructionSet escInstructionSet = instructionSet.getEscInstructionSet();
        final ReceiptHandler bitmapToInstruction = ReceiptHandlerRegistry.getHandler(JobType.ESC_XML, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
        // Two handlers are looked up for the same job type: the bitmap-to-instruction one feeds
        // only EscBitmapToByteJobProcessor, and the plain INSTRUCTION one feeds the ESC
        // instruction, buzzer and raw data processors.
        final ReceiptHandler instruction = ReceiptHandlerRegistry.getHandler(JobType.ESC_XML, ReceiptRenderType.INSTRUCTION);
        // One controller instance is shared by all four processors in this chain that take one;
        // the cash box processor takes only the instruction set.
        final ReceiptXmlParseControllerImpl directText = new ReceiptXmlParseControllerImpl<>();
        final AbstractJobProcessor cashBoxJob = new CashBoxJobProcessor<>(escInstructionSet);
        final AbstractJobProcessor buzzerJob = new RawDataEscJobProcessor<>(escInstructionSet, instruction, directText);
        final RawDataJobProcessor rawDataJob = new RawDataJobProcessor<>(escInstructionSet, instruction, directText);
        final AbstractJobProcessor escinstructionJob = new VellerelEscInstructionJobProcessor<>(escInstructionSet, instruction, directText);
        final AbstractJobProcessor escbitmaptobyteJob = new EscBitmapToByteJobProcessor<>(escInstructionSet, bitmapToInstruction, directText);
        // The links run cashBox, escinstruction, escbitmaptobyte, buzzer, rawData in that order;
        // reordering these lines changes which processor sees a job first.
        cashBoxJob.addNextProcessor(escinstructionJob);
        escinstructionJob.addNextProcessor(escbitmaptobyteJob);
        escbitmaptobyteJob.addNextProcessor(buzzerJob);
        buzzerJob.addNextProcessor(rawDataJob);
        // Only the head is returned, so callers reach the other four processors solely through the
        // links above.
        return cashBoxJob;
    }

    public static boolean isVellerelDevice() {
        // Exact, case-sensitive match on Build.MODEL; any other spelling or spacing of the model
        // returns false.
        return CommonUtils.isEqualNullSafe(Build.MODEL, "AECR C9");
    }
}
