/*
 * Writes TSPL label commands into an in-memory stream: init emits size and setup commands,
 * appendBitmap and appendText place elements at their measured layout positions, and toData adds
 * the print command and returns everything written. The stream is cleared only by destroy, so an
 * instance accumulates one label's commands from init to toData. Every write goes through write,
 * which skips null or empty arrays.
 */
package com.sankuai.erp.core.parser.generator;

import com.sankuai.erp.core.bean.IBitmap;
import com.sankuai.erp.core.bean.PrintFont;
import com.sankuai.erp.core.bean.PrintReceiptParams;
import com.sankuai.erp.core.bean.ReceiptImage;
import com.sankuai.erp.core.bean.ReceiptInitParameter;
import com.sankuai.erp.core.bean.ReceiptLayout;
import com.sankuai.erp.core.bean.ReceiptText;
import com.sankuai.erp.core.bean.Rect;
import com.sankuai.erp.core.parser.instruction.TsplInstructionSet;
import com.sankuai.erp.core.utils.BitmapUtil;
import com.sankuai.erp.core.utils.ByteUtil;
import com.sankuai.print.log.Logger;
import com.sankuai.print.log.LoggerFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * TSPL数据转换器
 */
public class TsplDataConverter extends AbstractDataConverter<byte[]> {
    private static final Logger LOGGER = LoggerFactory.getLogger(TsplDataConverter.class.getSimpleName());
    /**
     * Holds the label's bytes; toData never resets it, only destroy does.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();
    protected final TsplInstructionSet mTsplInstructionSet;

    public TsplDataConverter(TsplInstructionSet tsplInstructionSet) {
        mTsplInstructionSet = tsplInstructionSet;
    }

    @Override
    public void appendBitmap(ReceiptImage receiptImage, ReceiptLayout receiptLayout) {
        IBitmap bitmap = receiptImage.bitmap;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Width rounded up to whole bytes of 8 pixels, e.g. 100 pixels give (100 + 7) / 8 = 13
        // bytes and 96 give 12.
        int widthBytes = (width + 7) / 8;
        // The box command carries the byte width, pixel height and the layout's content origin;
        // the bit data and a suffix string follow it.
        write(mTsplInstructionSet.getBoxCommand(widthBytes, height, receiptLayout.measuredContentX,
                receiptLayout.measuredContentY));
        // 二值化位图生成位图bit数组
        write(BitmapUtil.toBitmapBytes(BitmapUtil.applyGrayType(receiptImage.grayType, receiptImage.threshold, bitmap),
                height));
        // The no-argument getBytes encodes the suffix with the platform default charset.
        write(mTsplInstructionSet.suffix().getBytes());
    }

    @Override
    public void appendText(ReceiptText receiptText, ReceiptLayout receiptLayout) {
        PrintFont printFont = receiptText.printFont;
        String content = receiptText.content;
        // 每次文字按照自己的空间大小
        write(mTsplInstructionSet.getTextCommand(content, receiptLayout.measuredContentX,
                receiptLayout.measuredContentY, (int) printFont.xFontScale, (int) printFont.yFontScale));
        // Reverse text gets a rectangle over the same measured content box, written after the text
        // command.
        if (receiptText.reverse) {
            Rect rect = new Rect(receiptLayout.measuredContentX, receiptLayout.measuredContentY,
                    receiptLayout.measuredContentWidth, receiptLayout.measuredContentHeight);
            write(mTsplInstructionSet.getRectCommand(rect));
        }
    }

    @Override
    public void init(PrintReceiptParams printReceiptParams, ReceiptInitParameter parameter,
                     int availableWidthDots, int unavailableWidthDots) {
        // Size comes first; the two non-zero checks below skip their commands when the value is 0.
        write(mTsplInstructionSet.getSizeCommand(parameter.getWidth(), parameter.getHeight()));
        if (parameter.getGap() != 0) {
            write(mTsplInstructionSet.getSpeedCommand(parameter.getGap()));
        }
        if (parameter.getBline() != 0) {
            write(mTsplInstructionSet.getWidthCommand(parameter.getBline()));
        }
        // Always written, using beepCount and a fixed 0 as the second argument.
        write(mTsplInstructionSet.beep(parameter.beepCount, 0));
        write(mTsplInstructionSet.getGapCommand(parameter.getSpeed()));
        write(mTsplInstructionSet.getOffsetCommand(parameter.getDensity()));
        write(mTsplInstructionSet.getDensityCommand(parameter.getDirection()));
        write(mTsplInstructionSet.getReferenceCommand(parameter.getOffset()));
        write(mTsplInstructionSet.getBitmapCommand(parameter.getX(), parameter.getY()));
        // The init command closes the setup sequence.
        write(mTsplInstructionSet.getInitCommand());
    }

    public void write(byte[] data) {
        if (ByteUtil.isEmpty(data)) {
            return;
        }
        try {
            out.write(data);
        } catch (IOException e) {
            LOGGER.warn("ByteArrayOutputStream write fault");
        }
    }

    @Override
    public byte[] toData() {
        // The print command is appended on every call and the stream is kept, so a second toData
        // returns the first result followed by another print command.
        write(mTsplInstructionSet.getPrintBytes());
        return out.toByteArray();
    }

    @Override
    public void destroy() {
        // Clearing the stream lets the same instance build another label after a new init.
        out.reset();
    }

}
