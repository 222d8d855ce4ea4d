/*
 * Derives dot widths, heights and scale factors for printing a receipt on a given paper, DPI and
 * render mode. buildConfig builds a key such as 58mm_203dpi_instruction and looks it up in two
 * static tables filled once at class load. When a key is missing or its value is zero, it falls
 * back to paper size times dots per millimetre. The scale methods take template DPI values, let
 * nonzero PrinterInfo fields replace them, treat zero as 203, and express results relative to 203
 * dpi.
 */
package com.sankuai.erp.core.parser;

import com.sankuai.erp.core.bean.DPI;
import com.sankuai.erp.core.bean.FontWidthParameter;
import com.sankuai.erp.core.bean.JobType;
import com.sankuai.erp.core.bean.Paper;
import com.sankuai.erp.core.bean.PrintReceiptConfig;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.utils.PrinterInfoUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.util.HashMap;
import java.util.Map;

public class PrintReceiptParamsRegistry {

    private static final Logger logger = LoggerFactory.getLogger("PrintReceiptParamsRegistry");

    public static final int SMALL_FONT_SIZE = 12;
    public static final int LARGE_FONT_SIZE = 24;

    private static final Map<String, Integer> printableWidthDots = new HashMap<>();

    private static final Map<String, Integer> widthOverrides = new HashMap<>();

    private static final Map<String, Integer> heightOverrides = new HashMap<>();

    /**
     * 自定义配置
     */
    private static final Map<String, Integer> maxWidthDots = new HashMap<>();

    static {
        // Keys must match the format buildConfig builds: paper width in mm, then dpi, then bitmap
        // or instruction.
        printableWidthDots.put("58mm_203dpi_bitmap", 384);
        printableWidthDots.put("58mm_203dpi_instruction", 384);

        printableWidthDots.put("76mm_203dpi_bitmap", 504);
        printableWidthDots.put("76mm_203dpi_instruction", 388);

        printableWidthDots.put("76mm_180dpi_bitmap", 504);
        printableWidthDots.put("76mm_180dpi_instruction", 388);

        printableWidthDots.put("80mm_203dpi_bitmap", 576);
        printableWidthDots.put("80mm_203dpi_instruction", 576);

        printableWidthDots.put("80mm_180dpi_bitmap", 504);
        printableWidthDots.put("80mm_180dpi_instruction", 504);

        // Source of the config's maxWidth; keys absent here get the computed fallback in
        // buildConfig.
        maxWidthDots.put("58mm_203dpi_instruction", 350);
        maxWidthDots.put("58mm_203dpi_bitmap", 300);

        maxWidthDots.put("80mm_203dpi_instruction", 500);
        maxWidthDots.put("80mm_203dpi_bitmap", 400);

        maxWidthDots.put("76mm_180dpi_instruction", 450);
        maxWidthDots.put("76mm_180dpi_bitmap", 400);

        maxWidthDots.put("76mm_203dpi_instruction", 450);
        maxWidthDots.put("76mm_203dpi_bitmap", 400);

        maxWidthDots.put("80mm_180dpi_instruction", 400);
        maxWidthDots.put("80mm_180dpi_bitmap", 400);

        maxWidthDots.put("50mm_203dpi_instruction", 100);
        maxWidthDots.put("50mm_203dpi_bitmap", 100);

        maxWidthDots.put("40mm_203dpi_instruction", 100);
        maxWidthDots.put("40mm_203dpi_bitmap", 100);
    }

    /**
     * 如果未设置sizeScale，按1:1的原比例打印即可
     */
    public static float getHorizontalScale(PrintReceiptConfig config, PrinterInfoUtils.PrinterInfo printerInfo, int xdpi, boolean sizeScale) {
        // With scaling on, the result is the smaller of the DPI ratio and the width ratio. For
        // example, xdpi 180, a receipt width of 576 and a nonzero baudRate of 504 give min(0.887,
        // 0.875) = 0.875.
        if (!sizeScale) {
            return 1.0f;
        }

        // 纸张宽度
        int receiptWidth = config.getReceiptWidth();
        int width = receiptWidth;
        if (printerInfo != null) {
            // 车机的cdmm值
            if (printerInfo.stopBits != 0) {
                xdpi = printerInfo.stopBits;
            }
            // 车机的swdt值
            if (printerInfo.baudRate != 0) {
                width = printerInfo.baudRate;
            }
        }

        // 如果车机设置的打印机宽度小于模板的宽度, 则按车机的宽度进行缩放
        if (xdpi == 0) {
            xdpi = 203;
        }
        return Math.min(xdpi / 203F, width / (float) receiptWidth);
    }

    public static float getWidthScale(PrinterInfoUtils.PrinterInfo printerInfo, int xdpi) {
        // 车机的cdmm值
        if (printerInfo != null && printerInfo.stopBits != 0) {
            xdpi = printerInfo.stopBits;
        }
        if (xdpi == 0) {
            xdpi = 203;
        }

        return xdpi / 203F;
    }

    public static float getHeightScale(PrinterInfoUtils.PrinterInfo printerInfo, int ydpi) {
        // Mirrors getWidthScale on the vertical axis, taking its override from parity instead of
        // stopBits.
        if (printerInfo != null && printerInfo.parity != 0) {
            ydpi = printerInfo.parity;
        }
        if (ydpi == 0) {
            ydpi = 203;
        }

        return ydpi / 203F;
    }

    /**
     * 获取字体缩放比例
     */
    public static float getFontScale(PrinterInfoUtils.PrinterInfo printerInfo, int xdpi, int ydpi, float horizontalScale, boolean sizeScale) {
        if (!sizeScale) {
            return 1.0f;
        }

        if (printerInfo != null) {
            if (printerInfo.parity != 0) {
                ydpi = printerInfo.parity;
            }
            // 车机的cdmm值
            if (printerInfo.stopBits != 0) {
                xdpi = printerInfo.stopBits;
            }
        }

        if (ydpi == 0) {
            ydpi = 203;
        }
        if (xdpi == 0) {
            xdpi = 203;
        }

        // Adjusts the horizontal scale by the ydpi/xdpi aspect ratio; a horizontalScale of 0.875
        // with ydpi 203 and xdpi 180 gives about 0.987.
        return horizontalScale * (ydpi / (float) xdpi);
    }

    /**
     * 判断是否需要按打印机参数进行缩放
     */
    public static boolean needsRescale(PrintReceiptConfig printReceiptConfig
            , PrinterInfoUtils.PrinterInfo printerInfo, ReceiptRenderType renderType, float xdpi, float ydpi) {
        // Because && binds tighter than ||, this is true when a PrinterInfo is given and its
        // baudRate differs from the receipt width, or when rendering a bitmap at anything other
        // than 203 dpi on either axis. renderType is read only when the first part is false.
        return printerInfo != null && printReceiptConfig.getReceiptWidth() != printerInfo.baudRate ||
                (ydpi != 203 || xdpi != 203) && renderType.isBitmap();
    }

    public static PrintReceiptConfig buildConfig(DPI dpi, Paper paper, ReceiptRenderType renderType,
                                                 FontWidthParameter dotParameter, JobType jobType) {
        // A null paper or dotParameter throws IllegalArgumentException, while a null renderType or
        // dpi is replaced by INSTRUCTION or 203.
        if (paper == null) {
            throw new IllegalArgumentException("paper is null");
        }
        if (renderType == null) {
            renderType = ReceiptRenderType.INSTRUCTION;
        }
        if (dotParameter == null) {
            throw new IllegalArgumentException("dotParameter is invalid");
        }
        if (dpi == null) {
            //默认dpi为203
            dpi = DPI._203;
        }
        //纸张&dpi配置
        String receiptType = paper.getWidth() + "mm_" + dpi.dpi + "dpi_" + (renderType.isBitmap() ? "bitmap" : "instruction");
        logger.info("纸张&dpi配置：{}", receiptType);

        // 配置中查找可用的打印宽度
        Integer printableWidth = printableWidthDots.get(receiptType);

        // 兼容TSPL打印机
        if (jobType != null && jobType.equals(JobType.TSPL_XML)) {
            // TSPL jobs always skip the table entry and use the computed width instead.
            printableWidth = 0;
        }

        // 配置中找不到, 或者值为0则采用默认
        if (printableWidth == null || printableWidth == 0) {
            // For example, a TSPL job on 40mm paper gets 40 * dpi.dpmm dots; bitmap mode also
            // discards the caller's dotParameter just below.
            printableWidth = paper.getWidth() * dpi.dpmm;
        }

        // 位图渲染不支持字号, 使用默认字号参数
        FontWidthParameter newDotParameter = renderType.isBitmap() ? FontWidthParameter.createDefault() : dotParameter;
        // 计算出模板设定的点阵数
        int receiptHeight = paper.getHeight() * dpi.dpmm;

        // 配置中查找自定义可用的打印面板宽度
        Integer maxWidth = maxWidthDots.get(receiptType);
        // For example, 58mm paper at 203 dpi in instruction mode gets printableWidth 384 and
        // maxWidth 350 from the tables. 60x40 paper has no entry, so maxWidth becomes min(40 *
        // dpmm, printableWidth); when the height is zero or less, it is printableWidth itself.
        if (maxWidth == null || maxWidth == 0) {
            // 如果没有配置自定义宽度, 或者值为0, 则在receiptHeight大于0时取(printableWidth, receiptHeight)两者的最小值, 否则取printableWidth
            maxWidth = isPositive(receiptHeight) ? Math.min(receiptHeight, printableWidth) : printableWidth;
        }

        return new PrintReceiptConfig(printableWidth, receiptHeight, maxWidth, newDotParameter);
    }

    private static boolean isPositive(int value) {
        return value > 0;
    }
}
