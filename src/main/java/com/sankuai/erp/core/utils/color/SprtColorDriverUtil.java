/*
 * Builds a chain of job processors for color printing, chosen by the runtime type of the given
 * instruction set. An ESC instruction set gets the ESC_XML handlers and a TSPL instruction set
 * gets the TSPL_XML handlers, both looked up in ReceiptHandlerRegistry by render type. Each
 * processor is linked to the next with addNextProcessor, and the cash box processor is returned as
 * the head of the chain. A single parse controller is created per call and handed to every
 * processor that takes one. Any other instruction set, including null, gets no chain at all.
 */
package com.sankuai.erp.core.utils.color;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.driver.CommonJobBuilder;
import com.sankuai.erp.core.parser.ReceiptHandler;
import com.sankuai.erp.core.parser.ReceiptHandlerRegistry;
import com.sankuai.erp.core.parser.generator.EscInstructionControlConverter;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.parser.instruction.InstructionSet;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.parser.parser.ReceiptXmlParseControllerImpl;
import com.sankuai.erp.core.parser.plugin.ConvertPluginSet;
import com.sankuai.erp.core.parser.processor.AbstractJobProcessor;
import com.sankuai.erp.core.parser.processor.CashBoxJobProcessor;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataEscJobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataJobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataTsplJobProcessor;
import com.sankuai.erp.core.parser.processor.color.SprtColorEscBitmapToByteJobProcessor;
import com.sankuai.erp.core.parser.processor.color.SprtColorEscInstructionJobProcessor;
import com.sankuai.erp.core.parser.processor.color.SprtColorTsplBitmapJobProcessor;
import com.sankuai.erp.core.parser.processor.color.SprtColorTsplInstructionJobProcessor;

/**
 * 颜色
 **/
public class SprtColorDriverUtil {
    /**
     * 创建JobProcessor
     */
    public static JobProcessor<CommonJobBuilder.OnCommonBuildListener> createJobProcessor(InstructionSet instructionSet,
            ConvertPluginSet<PrintElement, CalculateElement> pluginSet,
            EscInstructionControlConverter controlConverter) {
        // One controller is made per call and passed to every processor in the chain that takes
        // one, so those processors share the same parser instance. It is created before the type
        // check, so it is also made when the method ends up returning null.
        ReceiptXmlParseControllerImpl parseController = new ReceiptXmlParseControllerImpl<>();
        // The job type picked in each branch is the key, together with a render type, for both
        // handler lookups. The bitmap handler goes to the bitmap processor and the instruction
        // handler goes to the other processors.
        if (instructionSet instanceof EscInstructionSet) {
            JobType jobType = JobType.ESC_XML;
            // 图片转成打印指令的处理器
            ReceiptHandler bitmapHandler = ReceiptHandlerRegistry
                    .getHandler(jobType, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
            // 转换打印指令的处理器
            ReceiptHandler instructionHandler = ReceiptHandlerRegistry
                    .getHandler(jobType, ReceiptRenderType.INSTRUCTION);
            // The instanceof test above ensures this cast cannot fail.
            EscInstructionSet escInstructionSet = (EscInstructionSet) instructionSet;
            // 钱箱的处理器
            AbstractJobProcessor cashBoxJobProcessor = new CashBoxJobProcessor<>(
                    escInstructionSet);
            // 原始报文数据处理器
            AbstractJobProcessor rawDataEscJobProcessor = new RawDataEscJobProcessor<>(
                    escInstructionSet, instructionHandler, parseController);
            // 原始数据处理器
            RawDataJobProcessor rawDataJobProcessor = new RawDataJobProcessor<>(
                    escInstructionSet, instructionHandler, parseController);
            // esc指令处理器
            AbstractJobProcessor escInstructionJobProcessor =
                    new SprtColorEscInstructionJobProcessor<>(
                            escInstructionSet, instructionHandler, parseController, pluginSet,
                            controlConverter);
            // esc图片转字节处理器
            AbstractJobProcessor escBitmapToByteJobProcessor =
                    new SprtColorEscBitmapToByteJobProcessor<>(
                            escInstructionSet, bitmapHandler, parseController);
            // Links the ESC chain in this order: cash box, ESC instruction, bitmap-to-byte, raw
            // ESC data, generic raw data. Only the head is returned, so the later processors are
            // reachable only through these links. Only the ESC instruction processor receives the
            // plugin set and the control converter.
            cashBoxJobProcessor.addNextProcessor(escInstructionJobProcessor);
            escInstructionJobProcessor.addNextProcessor(escBitmapToByteJobProcessor);
            escBitmapToByteJobProcessor.addNextProcessor(rawDataEscJobProcessor);
            rawDataEscJobProcessor.addNextProcessor(rawDataJobProcessor);
            return cashBoxJobProcessor;
        } else if (instructionSet instanceof TsplInstructionSet) {
            // Selects the TSPL handlers from the registry in the same way as the ESC branch.
            JobType jobType = JobType.TSPL_XML;
            // 图片转成打印指令的处理器
            ReceiptHandler bitmapHandler = ReceiptHandlerRegistry
                    .getHandler(jobType, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
            // 转换打印指令的处理器
            ReceiptHandler instructionHandler = ReceiptHandlerRegistry
                    .getHandler(jobType, ReceiptRenderType.INSTRUCTION);
            TsplInstructionSet tsplInstructionSet = (TsplInstructionSet) instructionSet;
            // 钱箱处理器
            AbstractJobProcessor cashBoxJobProcessor = new CashBoxJobProcessor<>(
                    tsplInstructionSet);
            // 原始报文处理器
            AbstractJobProcessor rawDataTsplJobProcessor = new
                    RawDataTsplJobProcessor<>(
                    tsplInstructionSet, instructionHandler, parseController);
            // tspl指令处理器
            AbstractJobProcessor tsplInstructionJobProcessor
                    = new SprtColorTsplInstructionJobProcessor<>(
                    tsplInstructionSet, instructionHandler, parseController);
            // tspl图片处理器
            SprtColorTsplBitmapJobProcessor tsplBitmapJobProcessor = new
                    SprtColorTsplBitmapJobProcessor<>(
                    tsplInstructionSet, bitmapHandler, parseController);
            // The TSPL chain differs from the ESC one: raw data comes second, right after the cash
            // box, then the instruction processor, and the bitmap processor is last. There is no
            // generic raw data processor here.
            cashBoxJobProcessor.addNextProcessor(rawDataTsplJobProcessor);
            rawDataTsplJobProcessor.addNextProcessor(tsplInstructionJobProcessor);
            tsplInstructionJobProcessor.addNextProcessor(tsplBitmapJobProcessor);
            return cashBoxJobProcessor;
        }
        // Reached when the instruction set is neither ESC nor TSPL, which includes null, since
        // instanceof is false for null. Callers must handle a null chain.
        return null;
    }

}
