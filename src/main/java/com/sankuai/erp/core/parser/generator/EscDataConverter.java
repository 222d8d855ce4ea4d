/*
 * Builds an ESC byte stream for a receipt. appendText, appendBitmap, appendBarcode and
 * appendQrCode each write printer commands and content into one shared in-memory buffer, and
 * toData hands back the accumulated bytes and empties it. Fields cache the last align, colour,
 * bold, font scales, font deformation and right pitch, so a command is resent only when its value
 * changes. init clears part of that cache before a receipt, and barcodes and QR codes fall back to
 * bitmap printing unless their mode or a feature switch asks for instructions.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.Align;
import com.sankuai.erp.core.bean.FontDeformation;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.erp.core.utils.HornUtil;
import com.sankuai.erp.core.utils.StringUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * ESC转换器
 */
public class EscDataConverter extends AbstractDataConverter<byte[]> {
    private static final Logger LOGGER = LoggerFactory.getLogger(EscDataConverter.class.getSimpleName());

    /**
     * Supplies every command byte array; its supportColor result decides whether colour commands
     * are ever written.
     */
    protected final EscInstructionSet instructionSet;

    /**
     * Accumulates all bytes between toData calls; every write in this class, including text,
     * passes through write.
     */
    private final ByteArrayOutputStream buffer;

    private static final String INSTRUCTION_MODE = "instruction";

    /**
     * Last font deformation sent with a size command; it is compared by reference and set to null
     * by init, so the next text resends its size.
     */
    private FontDeformation fontDeformation = null;
    private Align align = null;

    private int xFontScale = 0;
    private int yFontScale = 0;

    /**
     * Last right pitch sent; because 0 is also the starting value, a layout asking for 0 sends
     * nothing until a different pitch has been set.
     */
    private int rightPitch = 0;

    private boolean lastBold = false;

    /**
     * Colour the printer was last switched to; the append methods and init update it only when
     * they actually write a colour command.
     */
    private boolean lastColor = false;

    public EscDataConverter(EscInstructionSet instructionSet) {
        this.instructionSet = instructionSet;
        buffer = new ByteArrayOutputStream();
    }

    /**
     * Text is encoded as GBK before buffering; null or empty text is logged and skipped, and an
     * encoding failure is logged and drops the text without throwing.
     */
    protected void writeText(String text) {
        try {
            if (StringUtil.isEmpty(text)) {
                LOGGER.warn("str is empty.");
                return;
            }
            write(text.getBytes("GBK"));
        } catch (Exception e) {
            LOGGER.error("failed to convertToData string to GBK byte, errorMsg", e);
        }
    }

    @Override
    public void appendBarcode(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {

        // The bitmap fallback needs both conditions: an image whose mode is the instruction mode,
        // or an enabled barcode switch, keeps the Code 128 command path.
        if (!INSTRUCTION_MODE.equals(receiptImage.mode) && !HornUtil.isBarcodeEnabled()) {
            appendBitmap(receiptImage, receiptLayout);
            return;
        }

        Align align = receiptImage.align;
        boolean color = receiptImage.color;

        // XOR is true only when the requested colour differs from the cache, e.g. false ^ true is
        // true and true ^ true is false.
        boolean changed = (lastColor ^ color);
        // 颜色变化且打印机支持时，发送颜色指令
        if (instructionSet.supportColor() && changed) {
            write(instructionSet.color(color));
            lastColor = color;
        }

        // Unlike appendText, the align command is written unconditionally here; the cache is
        // updated afterwards so following text with the same align skips it.
        write(getAlignCommand(align));
        int calculateWidth = fitModuleWidth(receiptImage.url.length(), receiptLayout.measuredBoxWidth,
                receiptImage.moduleWidth);
        if (calculateWidth != receiptImage.moduleWidth) {
            LOGGER.info("条码模块宽度从{}调整到{}", receiptImage.moduleWidth, calculateWidth);
        }
        write(instructionSet.printCode128Barcode(receiptImage.url, calculateWidth, receiptLayout.measuredContentHeight));
        this.align = align;
    }

    @Override
    public void appendBitmap(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {
        Align align = receiptImage.align;
        IBitmap bitmap = receiptImage.bitmap;
        boolean color = receiptImage.color;

        boolean changed = (lastColor ^ color);
        // 颜色变化且打印机支持时，发送颜色指令
        if (instructionSet.supportColor() && changed) {
            write(instructionSet.color(color));
            lastColor = color;
        }
        write(getAlignCommand(align));
        // The gray-converted bitmap replaces the original, and its own width is what the encoder
        // receives.
        bitmap = BitmapUtil.applyGrayType(receiptImage.grayType, receiptImage.threshold, bitmap);
        write(BitmapUtil.toInstructionBytes(bitmap, instructionSet, bitmap.getWidth()));
        // A trailing line feed is written only when the layout requests one.
        if (receiptLayout.feedLine) {
            writeFeedLine();
        }
        this.align = align;
    }

    @Override
    public void appendQrCode(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {
        // Same fallback rule as barcodes, but governed by the QR switch.
        if (!INSTRUCTION_MODE.equals(receiptImage.mode) && !HornUtil.isQrEnabled()) {
            appendBitmap(receiptImage, receiptLayout);
            return;
        }

        Align align = receiptImage.align;
        boolean color = receiptImage.color;

        boolean changed = (lastColor ^ color);
        // 颜色变化且打印机支持时，发送颜色指令
        if (instructionSet.supportColor() && changed) {
            write(instructionSet.color(color));
            lastColor = color;
        }

        write(getAlignCommand(align));
        // The module width is passed as given, with no fitting as for barcodes, and the two
        // trailing options are left null.
        write(instructionSet.printQrCode(receiptImage.url, receiptImage.moduleWidth, null, null));
        this.align = align;
    }

    @Override
    public void appendText(ReceiptText receiptText, ReceiptLayout receiptLayout) {
        Align align = receiptText.align;

        PrintFont printFont = receiptText.printFont;
        FontDeformation fontDeformation = printFont.fontDeformation;

        boolean bold = printFont.bold;
        boolean color = receiptText.color;
        // The text's reverse flag is sent before every text and switched back off right after the
        // content, so reverse never carries into the next element.
        boolean underline = receiptText.reverse;

        // Scales are clamped before comparison, so 9.0 and 8.5 both count as 8 and do not trigger
        // a new size command.
        int xFontScale = clampFontScale(printFont.xFontScale);
        int yFontScale = clampFontScale(printFont.yFontScale);

        // 只有第一次设置、切换对齐的时候，才会发送对齐指令
        if (this.align != align) {
            write(getAlignCommand(align));
            this.align = align;
        }

        boolean changed = (lastColor ^ color);
        // 颜色变化且打印机支持时，发送颜色指令
        if (instructionSet.supportColor() && changed) {
            write(instructionSet.color(color));
            lastColor = color;
        }
        write(instructionSet.setReverseColor(underline));

        // 只有第一次设置、切换字体的时候，才会发送字体指令
        if (this.fontDeformation != fontDeformation || this.xFontScale != xFontScale || this.yFontScale != yFontScale
                || this.lastBold != bold) {
            write(instructionSet.setCharSize(xFontScale, yFontScale, bold));
            this.lastBold = bold;
            this.fontDeformation = fontDeformation;
            this.xFontScale = xFontScale;
            this.yFontScale = yFontScale;
        }

        // 右间距
        if (this.rightPitch != receiptLayout.rightPitch && receiptLayout.openPitchControl) {
            write(instructionSet.setCharSpacing(receiptLayout.rightPitch));
            write(instructionSet.doubleByteRightPitch(receiptLayout.rightPitch));
            this.rightPitch = receiptLayout.rightPitch;
        }

        writeText(receiptText.content);

        write(instructionSet.setReverseColor(false));
        if (receiptLayout.feedLine) {
            writeFeedLine();
        }
    }

    /**
     * 根据对齐方式，生成对应指令
     *
     * @param align 对齐方式
     * @return 字节数组数据
     */
    protected byte[] getAlignCommand(Align align) {
        // A null align makes the enum switch throw NullPointerException; any value other than
        // CENTER or RIGHT falls to left align.
        switch (align) {
            case CENTER:
                return instructionSet.alignCenter();
            case RIGHT:
                return instructionSet.alignRight();
            default:
                return instructionSet.alignLeft();
        }
    }

    @Override
    public void destroy() {
        try {
            // Closing a ByteArrayOutputStream has no effect, so the buffer can still be written to
            // afterwards.
            buffer.close();
        } catch (IOException e) {
            LOGGER.warn("ByteArrayOutputStream close fault");
        }
    }

    @Override
    public void init(PrintReceiptParams printReceiptParams, ReceiptInitParameter parameter, int availableWidthDots,
                     int unavailableWidthDots) {
        // Clearing the cached align, font and pitch forces the next receipt to resend them. The
        // scales keep their values. A colour left on is switched off, so the cache matches the
        // printer, whose colour each job's prefix also switches off.
        align = null;
        if (lastColor) {
            write(instructionSet.color(false));
            lastColor = false;
        }
        fontDeformation = null;
        rightPitch = 0;
    }

    public void write(byte[] bytes) {
        // Null or empty command arrays are skipped without error.
        if (ByteUtil.isEmpty(bytes)) {
            return;
        }
        try {
            buffer.write(bytes);
        } catch (IOException e) {
            LOGGER.warn("ByteArrayOutputStream write fault");
        }
    }

    @Override
    public byte[] toData() {
        // The buffer is reset after copying so the next call starts empty; the cached printer
        // state is untouched here.
        byte[] data = buffer.toByteArray();
        buffer.reset();
        return data;
    }

    private void writeFeedLine() {
        write(instructionSet.lineFeed());
    }

    // 按内容长度估算条码模块宽度，不超过原模块宽度
    private int fitModuleWidth(int length, int boxWidth, int moduleWidth) {
        // Example: 12 characters in a 576-dot box with module width 3 give min(3, 576 / 167) = 3,
        // 20 characters give 576 / 255 = 2, and 50 characters give 576 / 585 = 0, so the result
        // can reach 0.
        return Integer.min(moduleWidth, boxWidth / (length * 11 + 35));
    }

    /**
     * 字体倍数取整，最大为8
     *
     * @param fontScale 字体倍数
     * @return 取整后的字体倍数
     */
    protected int clampFontScale(float fontScale) {
        // The cast truncates toward zero, e.g. 2.7 gives 2 and -1.5 gives -1, while anything above
        // 8 becomes 8.
        int i = fontScale > 8 ? 8 : (int) fontScale;
        return i;
    }
}
