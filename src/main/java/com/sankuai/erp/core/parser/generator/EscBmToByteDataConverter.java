/*
 * Produces ESC printer instruction bytes by drawing the receipt into a bitmap first. Drawing calls
 * and init go to a bitmap converter; toData takes its bitmap, scales it, applies the gray type and
 * threshold, and turns the result into instruction bytes, optionally prefixed with an underline
 * command. When the instruction set inverts color, the bitmap is drawn with a half-scale transform
 * and doubled before output.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.BitmapConverter;
import com.sankuai.erp.core.bean.GrayType;
import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptRenderType;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.bean.ReceiptTransform;
import com.sankuai.erp.core.parser.instruction.EscInstructionSet;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.CloseableUtil;
import com.sankuai.erp.core.utils.ImageUtils;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 先渲染为位图，再将位图转换为ESC指令字节的数据转换器
 */
public class EscBmToByteDataConverter extends AbstractDataConverter<byte[]> {

    private static final Logger logger = LoggerFactory.getLogger("EscBmToByteDataConverter");
    protected final EscInstructionSet instructionSet;
    protected final BitmapDataConverter bitmapConverter;
    protected GrayType grayType;
    protected int threshold;
    /**
     * Read from the init parameter and used only for the debug underline command.
     */
    private boolean color;

    public EscBmToByteDataConverter(EscInstructionSet instructionSet) {
        // The 0.5 transform pairs with the doubling in toData; a null instruction set gets the
        // default transform.
        ReceiptTransform transform = (instructionSet != null && instructionSet.isInvertColor())
                ? new ReceiptTransform(0.5f, 0.5f) : new ReceiptTransform();
        this.bitmapConverter = BitmapConverter.getConverter(transform);
        this.instructionSet = instructionSet;
    }

    protected void checkConverter() {
        if (bitmapConverter == null) {
            throw new IllegalArgumentException("mBitmapDataConverter is null ");
        }
    }

    @Override
    public void appendBitmap(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {
        checkConverter();
        bitmapConverter.appendBitmap(receiptImage, receiptLayout);
    }

    @Override
    public void appendText(ReceiptText receiptText, ReceiptLayout receiptLayout) {
        checkConverter();
        bitmapConverter.appendText(receiptText, receiptLayout);
    }

    @Override
    public void destroy() {
        checkConverter();
        bitmapConverter.destroy();
    }

    @Override
    public void init(PrintReceiptParams params, ReceiptInitParameter receiptInitParameter, int i, int i1) {
        checkConverter();
        bitmapConverter.init(params, receiptInitParameter, i, i1);
        if (receiptInitParameter != null) {
            grayType = receiptInitParameter.grayType;
            threshold = receiptInitParameter.threshold;
            color = receiptInitParameter.getColor();
        }
    }

    @Override
    public byte[] toData() {
        checkConverter();
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        //当前参数
        PrintReceiptParams printParams = bitmapConverter.params;
        IBitmap bitmap = bitmapConverter.toData();

        // Doubling comes first and the params scale second; e.g. a 288-pixel-wide drawing becomes
        // 576, then 864 with scale X 1.5.
        bitmap = bitmapConverter.scaleBitmap(
                (instructionSet != null && instructionSet.isInvertColor() && bitmap != null)
                        ? ImageUtils.scaleBitmap(bitmap, bitmap.getWidth() * 2, bitmap.getHeight() * 2)
                        : bitmap
        );
        // A missing bitmap gives an empty array, not null.
        if (bitmap == null) {
            return new byte[0];
        }

        //指令集指定了阈值时使用指令集的阈值
        if (instructionSet != null && instructionSet.threshold() != 0 /*为0表示不处理*/) {
            // This overwrites the field, so the instruction set's threshold stays in effect until
            // a later init with a non-null parameter resets it.
            threshold = instructionSet.threshold();
        }
        //按灰度类型处理
        IBitmap grayBitmap = BitmapUtil.applyGrayType(grayType, threshold, bitmap);

        // A failed gray step also yields an empty array.
        if (grayBitmap == null) {
            return new byte[0];
        }
        try {
            // In debug mode with the bitmap-to-instruction render type, the underline command
            // built from the color flag is written ahead of the image bytes.
            if (instructionSet != null && instructionSet.isDebug()
                    && printParams.getReceiptRenderType() == ReceiptRenderType.BITMAP_TO_INSTRUCTION) {
                byte[] instructions = instructionSet.setUnderline(color);
                outputStream.write(instructions);
            }
            //转为指令
            byte[] instructions = BitmapUtil.toInstructionBytes(grayBitmap, instructionSet, grayBitmap.getWidth());
            // OutputStream declares IOException on write(byte[]), hence the catch; on that path
            // the error is logged and an empty array is returned.
            outputStream.write(instructions);
            return outputStream.toByteArray();
        } catch (IOException ex) {
            logger.exception("EscBmToByteDataConverter toData() -> ", ex);
        } finally {
            CloseableUtil.closeQuietly(outputStream);
        }
        return new byte[0];
    }
}
