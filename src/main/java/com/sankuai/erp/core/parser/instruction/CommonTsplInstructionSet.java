/*
 * TSPL command set that builds each command as one text line, ends most lines with suffix() (CR
 * LF) and encodes them, mostly as GBK. Settings such as timeout and copies come from
 * CommonInstructionSet; the methods here only format their arguments after keywords such as
 * DIRECTION, GAP, TEXT, BARCODE and PRINT. selfTest, paperEnd and pageMode throw
 * UnsupportedOperationException instead of returning bytes, and getClearCommand reuses beep.
 */
package com.sankuai.erp.core.parser.instruction;

import com.sankuai.erp.core.bean.PrinterConst;
import com.sankuai.erp.core.bean.Rect;
import com.sankuai.erp.core.utils.StringUtil;

/**
 * TSPL协议指令集
 *
 */
public class CommonTsplInstructionSet extends CommonInstructionSet implements TsplInstructionSet {

    protected static final byte ESC = (byte) 0x1B;

    @Override
    public byte[] selfTest() {
        // Throws with an empty message, so callers must not request a self-test from this set.
        throw new UnsupportedOperationException("");
    }


    public static enum DetectorInstructions {
        /**
         * The only status entry carries an empty command.
         */
        PRINTER_STATUS(1, new byte[]{});
        public int code;
        public byte[] command;

        DetectorInstructions(int code, byte[] command) {
            this.code = code;
            this.command = command;
        }
    }


    /**
     * 设置打印方向
     *
     * @param direction
     * @return
     */
    @Override
    public byte[] getDensityCommand(int direction) {
        // Writes the DIRECTION keyword with the argument, e.g. 1 gives "DIRECTION 1\r\n".
        return ("DIRECTION " + direction + suffix()).getBytes(PrinterConst.GBK);
    }

    /**
     * 设置页面宽高
     *
     * @param labelWidth
     * @param labelHeight
     * @return
     */
    @Override
    public byte[] getSizeCommand(int labelWidth, int labelHeight) {
        int A = labelWidth;
        int B = labelHeight;
        return ("SIZE " + A + "" + B + "" + suffix()).getBytes(PrinterConst.GBK);
    }


    /**
     * 反显
     *
     * @return
     */
    @Override
    public byte[] getRectCommand(Rect rect) {
        int x = rect.getX();
        int y = rect.getY();
        int blockWidth = rect.getWidth();
        int blockHeight = rect.getHeight();
        // Four comma-separated values follow REVERSE; this line is encoded with the platform
        // charset instead of GBK.
        return ("REVERSE " + x + "," + y + "," + blockWidth + "," + blockHeight + suffix()).getBytes();
    }


    /**
     * 设置间隙
     *
     * @param gapHeight
     * @return
     */
    @Override
    public byte[] getSpeedCommand(int gapHeight) {
        return ("GAP " + gapHeight + "" + suffix()).getBytes(PrinterConst.GBK);
    }

    @Override
    public byte[] beep(int times, int delay) {
        StringBuilder sbd = new StringBuilder(); //蜂鸣器嘟嘟响
        // One BEEP line per repetition: 2 gives "BEEP\r\nBEEP\r\n", and 0 or less gives an empty
        // array.
        for (int i = 0; i < times; i++) {
            sbd.append("BEEP");
            sbd.append(suffix());
        }

        return sbd.toString().getBytes(PrinterConst.GBK);
    }

    @Override
    public byte[] getOffsetCommand(int offset) {
        // Writes DENSITY with the given value.
        return ("DENSITY " + offset + suffix()).getBytes(PrinterConst.GBK);
    }

    @Override
    public byte[] getReferenceCommand(int x) {
        // Writes OFFSET with the given value.
        return ("OFFSET " + x + suffix()).getBytes(PrinterConst.GBK);
    }

    @Override
    public byte[] getWidthCommand(int width) {
        // Writes BLINE with the given value.
        return ("BLINE " + width + "" + suffix()).getBytes(PrinterConst.GBK);
    }


    @Override
    public byte[] getBoxCommand(int imgWidth, int imgHeight, int x, int y) {
        // No suffix is added, so the line stops after the mode 0 and a trailing comma, leaving the
        // command open for bytes appended after it.
        return ("BITMAP " + x + "," + y + "," + imgWidth + "," + imgHeight + ",0,").getBytes(PrinterConst.GBK);
    }

    @Override
    public byte[] cashDrawer() {
        // Fixed CASHDRAWER line with constant arguments.
        return ("CASHDRAWER 0,16,16" + suffix()).getBytes(PrinterConst.GBK);
    }

    /**
     * 打印文字
     *
     * @param text
     * @param x
     * @param y
     * @param xScale
     * @param yScale
     * @return
     */
    @Override
    public byte[] getTextCommand(String text, int x, int y, int xScale, int yScale) {
        // Scales of 0 or less become 1.
        int pxScale = xScale > 0 ? xScale : 1;
        int pyScale = yScale > 0 ? yScale : 1;
        // Empty text yields an empty array before any formatting.
        if (StringUtil.isEmpty(text)) {
            return new byte[]{};
        }
        //去掉双引号
        if (text.contains("\"")) {
            text = text.replace("\"", "");
        }
        return ("TEXT " + x + "," + y + "" + pxScale + "," + pyScale + ",\"" + text + "\"" + suffix()).getBytes(PrinterConst.GBK);
    }

    @Override
    public byte[] getGapCommand(int height) {
        return ("SPEED " + height + suffix()).getBytes(PrinterConst.GBK);
    }

    /**
     * 条码
     *
     * @param height
     * @param x
     * @param y
     * @param narrowWidth
     * @param wideWidth
     * @return
     */
    @Override
    public byte[] getBarcodeCommand(String content, int height, int narrowWidth, int wideWidth, int x, int y) {
        // Code 128 barcode with the fields 1,0 fixed; unlike getTextCommand, quotes in the content
        // are not stripped.
        return ("BARCODE " + x + "," + y + ",\"128\"," + height + ",1,0," + narrowWidth + "," + wideWidth + ",\"" + content + "\"" + suffix()).getBytes(PrinterConst.GBK);
    }

    /**
     * 设置参考点
     *
     * @param x
     * @param y
     * @return
     */
    @Override
    public byte[] getBitmapCommand(int x, int y) {
        return ("REFERENCE " + x + "," + y + suffix()).getBytes(PrinterConst.GBK);

    }

    /**
     * 初始化指令
     *
     * @return
     */
    @Override
    public byte[] getInitCommand() {
        // Only the line ending, encoded with the platform charset.
        return ("" + suffix()).getBytes();
    }

    @Override
    public byte[] paperEnd() {
        throw new UnsupportedOperationException("tspl no paper mode");
    }

    /**
     * 打印
     *
     * @return
     */
    @Override
    public byte[] getPrintBytes() {
        //打印份数
        //每张标签打印时复份份数
        return ("PRINT 1,1" + suffix() + "" + suffix()).getBytes();

    }

    @Override
    public byte[] pageMode() {
        throw new UnsupportedOperationException("tspl no paper mode");
    }

    @Override
    public byte[] getClearCommand() {
        // A single BEEP line, as beep(1, 1) produces.
        return beep(1, 1);
    }

    @Override
    public String suffix() {
        // CR LF ends every line built in this class except the BITMAP header.
        return "\r\n";
    }


}
