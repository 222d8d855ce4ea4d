/*
 * Hands out TextMeasurer instances for receipt parsing. Instruction-mode params always get a new
 * InstructionTextMeasurer built from their receipt config and never touch the factory. Every other
 * request goes through a single static ITextMeasurerFactory shared by all callers. setFactory must
 * run before any non-instruction lookup, or forRenderType throws IllegalStateException.
 */
package com.sankuai.erp.core.parser.calculate;

import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptRenderType;

/**
 * @see TextMeasurer
 */
public class MeasureToolFactory {
    /**
     * Process-wide and unset until setFactory runs; read by every non-instruction lookup.
     */
    private static ITextMeasurerFactory factory;

    public interface ITextMeasurerFactory {
        /**
         * 创建测量器
         *
         * @param type 测量器类型
         * @return 测量器对象
         */
        TextMeasurer create(ReceiptRenderType type);
    }

    private static void checkFactory() {
        if (factory == null) {
            throw new IllegalStateException("No MeasurerFactory ！ You must onInit an MeasurerFactory");
        }
    }

    /**
     * 获取打印测量工具
     *
     * @param type 测量器类型
     * @return the {@link TextMeasurer}
     * @throws IllegalStateException if {@link #factory} instance is not initialized
     */
    public static TextMeasurer forRenderType(ReceiptRenderType type) {
        checkFactory();

        // The factory is only asked for a bitmap render type: a null or non-bitmap type is
        // replaced with BITMAP_TO_INSTRUCTION before create is called.
        if (type == null || !type.isBitmap()) {
            type = ReceiptRenderType.BITMAP_TO_INSTRUCTION;
        }
        return factory.create(type);
    }

    public static TextMeasurer forParams(PrintReceiptParams printParams) {
        // The instruction branch builds its measurer directly, so it works even when no factory
        // has been set.
        if (!printParams.isInstruction()) {
            return forRenderType(printParams.getReceiptRenderType());
        } else {
            return createInstructionMeasurer(printParams.getPrintReceiptConfig());
        }
    }

    /**
     * 设置打印测量器工厂
     *
     * @param f 测量器工厂
     */
    public static void setFactory(ITextMeasurerFactory f) {
        // Rejecting null keeps the already-set factory, so a later lookup cannot fail because
        // setFactory was called with null.
        if (f == null) {
            throw new IllegalArgumentException("addMeasureTool() -> textMeasurer == null ");
        }
        factory = f;
    }

    private static TextMeasurer createInstructionMeasurer(PrintReceiptConfig config) {
        return new InstructionTextMeasurer(config);
    }
}
