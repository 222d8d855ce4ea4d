/*
 * Assembles chains of job processors linked through addNextProcessor and hands back only the head,
 * a cash-box processor. buildProcessorChain links ESC and TSPL processors into one chain taken
 * from a driver environment that holds both instruction sets, while
 * buildProcessorForInstructionSet builds a shorter chain for one instruction set and returns null
 * for any other type. Within one chain, all processors share a single
 * ReceiptXmlParseControllerImpl, and each format uses the handler that ReceiptHandlerRegistry
 * gives for its job type and render type. The two wrapper methods fix some arguments to null.
 */
package com.sankuai.erp.core.driver;

import com.sankuai.erp.core.bean.CalculateElement;
import com.sankuai.erp.core.bean.DriverInstructionSet;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.PrintElement;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.core.bean.ReceiptRenderType;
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
import com.sankuai.erp.core.parser.processor.EscBitmapToByteJobProcessor;
import com.sankuai.erp.core.parser.processor.EscInstructionJobProcessor;
import com.sankuai.erp.core.parser.processor.JobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataEscJobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataJobProcessor;
import com.sankuai.erp.core.parser.processor.RawDataTsplJobProcessor;
import com.sankuai.erp.core.parser.processor.TsplBitmapJobProcessor;
import com.sankuai.erp.core.parser.processor.TsplInstructionJobProcessor;
import com.sankuai.erp.core.parser.processor.TzxEscInstructionJobProcessor;
import com.sankuai.erp.core.utils.CommonUtils;

/**
 * 处理器处理类
 */
public class ProcessorHandler {
    /**
     * build 处理链
     *
     * @param driverInstructionSet 驱动环境
     * @param printType 打印方式
     * @return 处理链头节点
     */
    public static JobProcessor<CommonJobBuilder.OnCommonBuildListener> buildProcessorChain(
            final DriverInstructionSet driverInstructionSet,
            PrintType printType
    ) {
        // Both instruction sets come from the same environment, and each processor below receives
        // the set that matches its format.
        EscInstructionSet escInstructionSet = driverInstructionSet.getEscInstructionSet();
        TsplInstructionSet tsplInstructionSet = driverInstructionSet.getTsplInstructionSet();

        // 加载渲染层处理器handler
        ReceiptHandler escBitMapHandler = ReceiptHandlerRegistry.getHandler(
                JobType.ESC_XML, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
        // Handlers are looked up by job type and render type; the bitmap processors get the
        // BITMAP_TO_INSTRUCTION handlers and the instruction and raw-data processors get the
        // INSTRUCTION handlers.
        ReceiptHandler tsplBitMapHandler = ReceiptHandlerRegistry.getHandler(
                JobType.TSPL_XML, ReceiptRenderType.BITMAP_TO_INSTRUCTION);
        ReceiptHandler tsplInstructionHandler = ReceiptHandlerRegistry.getHandler(
                JobType.TSPL_XML, ReceiptRenderType.INSTRUCTION);
        ReceiptHandler escInstructionHandler = ReceiptHandlerRegistry.getHandler(
                JobType.ESC_XML, ReceiptRenderType.INSTRUCTION);

        // 渲染层XML解析层
        final ReceiptXmlParseControllerImpl receiptXmlParseController =
                new ReceiptXmlParseControllerImpl();

        // 钱箱指令
        final AbstractJobProcessor cashBoxJobProcessor;
        // Only TSPL_THERMAL gives the cash-box processor the TSPL set; any other value, including
        // the null from buildDefaultProcessorChain, gives it the ESC set.
        if (CommonUtils.isEqualNullSafe(printType, PrintType.TSPL_THERMAL)) {
            cashBoxJobProcessor = new CashBoxJobProcessor(tsplInstructionSet);
        } else {
            cashBoxJobProcessor = new CashBoxJobProcessor(escInstructionSet);
        }

        // 原始指令
        final AbstractJobProcessor rawDataTsplProcess = new RawDataTsplJobProcessor(
                tsplInstructionSet, tsplInstructionHandler, receiptXmlParseController);
        // RawDataEscJobProcessor and RawDataJobProcessor receive identical arguments and differ
        // only in class.
        final AbstractJobProcessor rawDataEscProcess = new RawDataEscJobProcessor(
                escInstructionSet, escInstructionHandler, receiptXmlParseController);

        // ESC原始数据打印
        final AbstractJobProcessor rawDataJobProcess = new RawDataJobProcessor(
                escInstructionSet, escInstructionHandler, receiptXmlParseController);

        // 指令处理器
        final AbstractJobProcessor tsplInstructionJobProcessor = new TsplInstructionJobProcessor(
                tsplInstructionSet, tsplInstructionHandler, receiptXmlParseController);
        final AbstractJobProcessor tsplBitmapJobProcessor = new TsplBitmapJobProcessor(
                tsplInstructionSet, tsplBitMapHandler, receiptXmlParseController);
        final AbstractJobProcessor escInstructionJobProcessor = new EscInstructionJobProcessor(
                escInstructionSet, escInstructionHandler, receiptXmlParseController);
        final AbstractJobProcessor escBitmapJobProcessor = new EscBitmapToByteJobProcessor(
                escInstructionSet, escBitMapHandler, receiptXmlParseController);

        // Link order from the head: cash box, ESC instruction, ESC bitmap, TSPL instruction, TSPL
        // bitmap, ESC raw data, plain raw data, TSPL raw data.
        cashBoxJobProcessor.addNextProcessor(escInstructionJobProcessor);
        escInstructionJobProcessor.addNextProcessor(escBitmapJobProcessor);
        escBitmapJobProcessor.addNextProcessor(tsplInstructionJobProcessor);
        tsplInstructionJobProcessor.addNextProcessor(tsplBitmapJobProcessor);
        tsplBitmapJobProcessor.addNextProcessor(rawDataEscProcess);
        rawDataEscProcess.addNextProcessor(rawDataJobProcess);
        rawDataJobProcess.addNextProcessor(rawDataTsplProcess);

        // Only the head is returned; the other processors are reachable only through the links set
        // above.
        return cashBoxJobProcessor;
    }

    /**
     * build 处理链
     *
     * @param instructionSet 指令集
     * @param escConvertPluginSet ESC 转换链
     * @param escInstructionControlConverter ESC 控制指令转换
     * @return 处理链头节点
     */
    public static JobProcessor<CommonJobBuilder.OnCommonBuildListener> buildProcessorForInstructionSet(
            final InstructionSet instructionSet,
            final ConvertPluginSet<PrintElement, CalculateElement> escConvertPluginSet,
            EscInstructionControlConverter escInstructionControlConverter) {
        // 渲染层XML解析层
        final ReceiptXmlParseControllerImpl receiptXmlParseController =
                new ReceiptXmlParseControllerImpl();
        // Handlers are looked up inside each branch, so only the handlers for the matching format
        // are fetched.
        if (instructionSet instanceof EscInstructionSet) {
            ReceiptHandler escBitMapHandler = ReceiptHandlerRegistry.getHandler(
                    JobType.ESC_XML, ReceiptRenderType.BITMAP_TO_INSTRUCTION
            );
            ReceiptHandler escInstructionHandler = ReceiptHandlerRegistry.getHandler(
                    JobType.ESC_XML, ReceiptRenderType.INSTRUCTION
            );
            EscInstructionSet escInstructionSet = (EscInstructionSet) instructionSet;
            // 初始化钱箱
            final AbstractJobProcessor cashBoxJobProcessor = new CashBoxJobProcessor(escInstructionSet);
            // 指令处理器
            final AbstractJobProcessor rawDataEscJobProcessor = new RawDataEscJobProcessor(
                    escInstructionSet, escInstructionHandler, receiptXmlParseController);
            final RawDataJobProcessor rawDataJobProcessor = new RawDataJobProcessor(
                    escInstructionSet, escInstructionHandler, receiptXmlParseController);
            // 有转换插件时使用Tzx转换链
            final AbstractJobProcessor escInstructionJobProcessor;
            // With no plugin set, the plain ESC processor still receives the null plugin set and
            // the converter, as passed in.
            if (escConvertPluginSet == null) {
                escInstructionJobProcessor = new EscInstructionJobProcessor(
                        escInstructionSet, escInstructionHandler,
                        receiptXmlParseController, escConvertPluginSet, escInstructionControlConverter);
            } else {
                escInstructionJobProcessor = new TzxEscInstructionJobProcessor(
                        escInstructionSet, escInstructionHandler,
                        receiptXmlParseController, escConvertPluginSet, escInstructionControlConverter);
            }
            final AbstractJobProcessor escBitmapJobProcessor = new EscBitmapToByteJobProcessor(
                    escInstructionSet, escBitMapHandler, receiptXmlParseController);

            // ESC-only order: cash box, ESC instruction (plain or Tzx), ESC bitmap, ESC raw data,
            // plain raw data; no TSPL processors are linked.
            cashBoxJobProcessor.addNextProcessor(escInstructionJobProcessor);
            escInstructionJobProcessor.addNextProcessor(escBitmapJobProcessor);
            escBitmapJobProcessor.addNextProcessor(rawDataEscJobProcessor);
            rawDataEscJobProcessor.addNextProcessor(rawDataJobProcessor);
            return cashBoxJobProcessor;
        } else if (instructionSet instanceof TsplInstructionSet) {
            ReceiptHandler tsplBitMapHandler = ReceiptHandlerRegistry.getHandler(
                    JobType.TSPL_XML, ReceiptRenderType.BITMAP_TO_INSTRUCTION
            );
            ReceiptHandler tsplInstructionHandler = ReceiptHandlerRegistry.getHandler(
                    JobType.TSPL_XML, ReceiptRenderType.INSTRUCTION
            );
            TsplInstructionSet tsplInstructionSet = (TsplInstructionSet) instructionSet;
            // 初始化钱箱
            final AbstractJobProcessor cashBoxJobProcessor = new CashBoxJobProcessor(tsplInstructionSet);
            // 指令处理器
            final AbstractJobProcessor rawDataTsplProcess = new RawDataTsplJobProcessor(
                    tsplInstructionSet, tsplInstructionHandler, receiptXmlParseController);
            final AbstractJobProcessor tsplInstructionJobProcessor = new TsplInstructionJobProcessor(
                    tsplInstructionSet, tsplInstructionHandler, receiptXmlParseController);
            final TsplBitmapJobProcessor tsplBitmapJobProcessor = new TsplBitmapJobProcessor(
                    tsplInstructionSet, tsplBitMapHandler, receiptXmlParseController);

            // TSPL-only order puts raw data right after the cash box and ahead of the instruction
            // and bitmap processors, unlike the combined chain, where raw-data processors come
            // last.
            cashBoxJobProcessor.addNextProcessor(rawDataTsplProcess);
            rawDataTsplProcess.addNextProcessor(tsplInstructionJobProcessor);
            tsplInstructionJobProcessor.addNextProcessor(tsplBitmapJobProcessor);
            return cashBoxJobProcessor;
        }
        // Reached for any instruction set that is neither ESC nor TSPL, so callers get no chain
        // and must handle null.
        return null;
    }


    public static JobProcessor<CommonJobBuilder.OnCommonBuildListener>
    buildDefaultProcessorChain(final DriverInstructionSet driverInstructionSet) {
        // The null printType selects the ESC cash-box processor.
        return buildProcessorChain(driverInstructionSet, null);
    }

    /**
     * 指令校验环境
     *
     * @param instructionSet 指令集
     * @return 链路首
     */
    public static JobProcessor<CommonJobBuilder.OnCommonBuildListener>
    buildSimpleProcessor(InstructionSet instructionSet) {
        // With both arguments null, an ESC set always gets the plain EscInstructionJobProcessor,
        // and TSPL is unaffected.
        return buildProcessorForInstructionSet(instructionSet, null, null);
    }
}
