/*
 * Factory for Landi Printer.Step objects that print a bitmap, a left-aligned line of text, or a
 * paper cut. Each step runs later, when the printer calls doPrint. The bitmap step reads the page
 * width from VellerelSdkService at that point, scales a wider image down to it, and prints the
 * image as bit-packed rows. The text and bitmap factories return null for missing input, so
 * callers must allow for a null step.
 */
package com.sankuai.erp.print.v2;

import android.graphics.Bitmap;

import com.landicorp.android.eptapi.device.Printer;
import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.erp.print.image.AndroidBitmapUtil;
import com.sankuai.erp.print.utils.VellerelPrinterUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

public class VellerelPrinterStep {

    private static final Logger LOGGER = LoggerFactory.getLogger("EscInstructionControlConverter");

    /**
     * Used only as the fallback width when the SDK reports a page width of zero or less.
     */
    private static final int MAX_WIDTH = 384;

    private static Printer.Format createFormat() {
        Printer.Format format = new Printer.Format();
        format.setAscScale(0);
        return format;
    }

    public static Printer.Step createBitmapStep(IBitmap image) {
        if (image == null) {
            return null;
        }
        // Any IBitmap that is not an AndroidBitmap throws ClassCastException here, when the step
        // is built rather than when it prints.
        final Bitmap sourceBitmap = ((AndroidBitmap) image).getBitmap();
        if (sourceBitmap == null) {
            return null;
        }
        return new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                Bitmap tempBitmap = sourceBitmap;
                // 超出打印宽度时缩放
                int maxWidth = getPrintWidth();
                if (tempBitmap.getWidth() > maxWidth) {
                    tempBitmap = AndroidBitmapUtil.scaleToWidth(tempBitmap, maxWidth);
                    if (tempBitmap == null) {
                        // If scaling fails, the step returns quietly and prints nothing.
                        return;
                    }
                }
                printer.setFormat(createFormat());
                byte[] bitPackedImageBytes = BitmapUtil.toBitPacked(new AndroidBitmap(tempBitmap));
                // The height is rounded up to a multiple of 8, for example 100 to 104 and 96 to
                // 96.
                printer.printImage(0, tempBitmap.getWidth(), ((tempBitmap.getHeight() + 7) / 8) * 8, bitPackedImageBytes);
                // When no scaling happened, tempBitmap is the source bitmap, so the step can be
                // printed only once.
                tempBitmap.recycle();
            }
        };
    }

    public static Printer.Step createTextStep(final String text) {
        if (StringUtil.isEmpty(text)) {
            LOGGER.debug("text is empty");
            return null;
        }
        return new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                // Text is always printed left-aligned.
                printer.printText(VellerelPrinterUtil.toVellerelAlignment(Align.LEFT), text);
            }
        };
    }

    public static Printer.Step createCutStep() {
        return new Printer.Step() {
            @Override
            public void doPrint(Printer printer) throws Exception {
                printer.cutPaper();
            }
        };
    }

    private static int getPrintWidth() {
        // VellerelSdkService.getPrinter() must return a printer here, because this is called on
        // every bitmap print.
        int width = VellerelSdkService.getPrinter().getPageWidth();
        return width <= 0 ? MAX_WIDTH : width;
    }
}
