/*
 * Base ESC command set in which each method returns a ready byte sequence for the printer, while
 * settings such as timeout and dpi are inherited from CommonInstructionSet. Some fixed commands
 * return shared static arrays, parameterised ones build a new array per call, and several commands
 * return an empty array, so writing them sends no bytes. Beep, barcode and QR methods clamp or
 * encode their inputs first, and text is converted to GBK before its length goes into a header.
 * Vendor subclasses override single methods such as setFontStyle, setCharSize or lineFeed and
 * inherit the rest.
 */
package com.sankuai.erp.core.parser.instruction;

import com.sankuai.erp.core.bean.PrinterConst;
import com.sankuai.erp.core.bean.QrCorrection;
import com.sankuai.erp.core.bean.QrMode;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 类CommonEscInstrutionSet.java的实现描述：ESC协议打印指令集
 *
 */
public class CommonEscInstrutionSet extends CommonInstructionSet implements EscInstructionSet {

    protected static final byte DEFAULT_BEEP_TIMES = 1; //默认蜂鸣次数
    protected static final byte DEFAULT_BEEP_INTERVAL = 3;//默认的蜂鸣间隔时间
    /**
     * Beep durations are divided by this and rounded, so 260 becomes 5.2 and then 5.
     */
    protected static final int UNIT_DIVISOR = 50;//单位分母，最小时长乘以份数
    /**
     * Used as the cap on the beep count byte; a request for 12 becomes 9.
     */
    protected static final int MAX_BEEP_TIMES = 9;//最大蜂鸣时长
    /**
     * Cap on the converted duration, so 700 (14 units) is sent as 9.
     */
    protected static final int MAX_BEEP_INTERVAL = 9;//最大蜂鸣间隔时间


    //指令相关
    protected static final byte ESC = 0x1B;
    protected static final byte GS = 0x1D;
    protected static final byte FS = 0x1C;

    //指令相关数组
    private static final byte[] RESET_CMD = {};//打印机复位
    private static final byte[] OPEN_DRAWER_CMD = {};//打开钱箱
    private static final byte[] REVERSE_FEED_CMD = {};//设置反向进纸

    private static final byte[] PAGE_MODE_CMD = {0X1B, 0x4C};//进入页模式
    /**
     * Single byte returned as is by paperEnd.
     */
    private static final byte[] PAPER_END_CMD = {(byte) 0xFF};
    private static final byte[] SELF_TEST_CMD = {};

    private static final byte[] CASH_DRAWER_CMD = {};

    private static final byte[] INIT_CMD = {0x1b, 0x40};
    private static final byte[] LINE_FEED_CMD = {0x0A};


    //二维码指令
    private static final byte[] QR_PREFIX = {};
    private static final byte[] QR_SIZE_PREFIX = {};
    private static final byte[] QR_MODE_PREFIX = {};
    private static final byte[] QR_SUFFIX = {};
    //常用二维码默认参数L级,模式2
    private static final QrCorrection DEFAULT_QR_CORRECTION = QrCorrection.L;
    private static final QrMode DEFAULT_QR_MODE = QrMode.MODE_2;

    /**
     * Pairs a status code with a three-byte query whose last byte equals that code, e.g.
     * PRINTER_PAPER is 0x10 0x04 4.
     */
    public static enum DetectorInstructions {
        PRINTER_STATUS(1, new byte[]{0x10, 0x04, 1}),
        PRINTER_OFFLINE(2, new byte[]{0x10, 0x04, 2}),
        PRINTER_FAULT(3, new byte[]{0x10, 0x04, 3}),
        PRINTER_PAPER(4, new byte[]{0x10, 0x04, 4});

        public int code;
        public byte[] command;

        DetectorInstructions(int code, byte[] command) {
            this.code = code;
            this.command = command;
        }
    }

    @Override
    public byte[] beep(int times, int duration) {
        // Negative inputs clamp to 0, which the return below turns into the defaults instead of
        // sending a zero.
        duration = duration < 0 ? 0 : duration;
        times = times < 0 ? 0 : times;
        times = Math.min(times, MAX_BEEP_TIMES);
        //时长按50为单位换算，并限制最大值
        duration = Math.min(Math.round(duration / (UNIT_DIVISOR * 1.0f)), MAX_BEEP_INTERVAL);

        // Zero after clamping or rounding picks the defaults: beep(0, 20) gives 20/50 = 0.4,
        // rounded to 0, so ESC 0x42 1 3; beep(12, 260) gives ESC 0x42 9 5.
        return new byte[]{
                ESC,
                0x42,
                times == 0 ? DEFAULT_BEEP_TIMES : (byte) times,
                duration == 0 ? DEFAULT_BEEP_INTERVAL : (byte) duration
        };
    }

    @Override
    public byte[] printCode128Barcode(String code, int width, int height) {
        //注意：code128根据内容转为GBK，长度不能大于 255(0xFF)
        byte[] strBytes = code.getBytes(PrinterConst.GBK);
        // Twelve header bytes precede the GBK data, so "AB" gives a 14-byte array.
        byte[] dataLength = new byte[strBytes.length + 12];
        dataLength[0] = GS;
        dataLength[1] = 0x68;
        // Height and width are cast to byte, keeping only their low 8 bits.
        dataLength[2] = (byte) height;
        dataLength[3] = GS;
        dataLength[4] = 0x77;
        dataLength[5] = (byte) width;
        dataLength[6] = GS;
        dataLength[7] = 0x6B;
        dataLength[8] = 0x49;
        // Counts the two bytes at indexes 10 and 11 plus the data, e.g. 4 for "AB"; the single
        // byte holds this count only for up to 253 content bytes.
        dataLength[9] = (byte) (strBytes.length + 2);
        dataLength[10] = 0x7B;
        dataLength[11] = 0x42;
        System.arraycopy(strBytes, 0, dataLength, 12, strBytes.length);
        return dataLength;
    }

    /**
     * 设置打印二维码指令
     *
     * @param modulesize 点大小，决定二维码的大小
     * @param result     将要转换成二维码的内容
     * @return 二维码指令
     */
    @Override
    public byte[] printQrCode(String result, int modulesize, QrMode mode, QrCorrection correction) {

        // A null mode or correction falls back to MODE_2 and L.
        if (null == mode) {
            mode = DEFAULT_QR_MODE;
        }

        if (null == correction) {
            correction = DEFAULT_QR_CORRECTION;
        }

        byte[] data;
        //注意：qrCode内容得是GBK
        data = result.getBytes(PrinterConst.GBK);

        // The length field is the data length plus 3, sent low byte first: 300 data bytes give
        // 303, sent as 47 then 1.
        byte[] storeData = {GS, 0x28, 0x6b, (byte) ((data.length + 3) % 256), (byte) ((data.length + 3) / 256), 0x31, 0x50, 0x30};
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The write order is the command order; the QR_ prefix and suffix arrays are empty, so
        // output starts with the mode escape, then the correction, the size, the store header and
        // the data.
        try {
            bos.write(QR_PREFIX);
            bos.write(mode.getEsc());
            bos.write(QR_MODE_PREFIX);
            bos.write(correction.getEsc());
            bos.write(QR_SIZE_PREFIX);
            // write(int) keeps only the low 8 bits of modulesize.
            bos.write(modulesize);
            bos.write(storeData);
            bos.write(data);
            bos.write(QR_SUFFIX);
        } catch (IOException e) {
        }

        return bos.toByteArray();
    }

    @Override
    public byte[] cutPaper() {
        return new byte[]{};
    }

    /**
     * 清空缓冲区
     *
     * @return
     */
    @Override
    public byte[] clearBuffer() {
        return new byte[]{};
    }

    /**
     * 设置打印机的行间距
     *
     * @return
     */
    @Override
    public byte[] setLineSpacing(int distance) {
        // The cast keeps the low 8 bits, so a distance of 300 is sent as 44.
        return new byte[]{ESC, 0x33, (byte) distance};
    }

    /**
     * 打印并换行
     */
    @Override
    public byte[] lineFeed() {
        // Returns the shared static array, so callers must not modify it.
        return LINE_FEED_CMD;
    }

    @Override
    public byte[] setCharSpacing(int distance) {
        return new byte[]{ESC, 0x20, (byte) distance};
    }

    /**
     * 设置下划线
     *
     * @param enable
     * @return
     */
    @Override
    public byte[] setUnderline(boolean enable) {
        return new byte[]{};
    }

    /**
     * 设置打印位置
     *
     * @param location
     * @return
     */
    @Override
    public byte[] setAlign(int location) {
        return new byte[]{};
    }

    /**
     * 加粗，字号设置
     *
     * @param bold
     * @param doubleWidth
     * @param doubleHeight
     * @return
     */
    @Override
    public byte[] setFontStyle(boolean bold, boolean doubleWidth, boolean doubleHeight) {
        return new byte[]{};
    }

    /**
     * 设置打印代码页码
     *
     * @return
     */
    @Override
    public byte[] setCodePage() {
        return new byte[]{};
    }

    /**
     * 设置打印代码表
     *
     * @param charset
     * @return
     */
    @Override
    public byte[] setCharset(int charset) {
        return new byte[]{};
    }

    /**
     * 设置文字的尺寸
     *
     * @param multW
     * @param multH
     * @param isDouble
     * @return
     */
    @Override
    public byte[] setCharSize(int multW, int multH, boolean isDouble) {
        // Factors below 1 become 1, so the nibbles below never go negative.
        multW = multW > 0 ? multW : 1;
        multH = multH > 0 ? multH : 1;
        // Width goes in the high nibble and height in the low one: multW 2, multH 3 gives 0x12;
        // ESC 0x45 then sends 1 or 0 for isDouble.
        return new byte[]{
                GS,
                0x21,
                (byte) ((multW - 1) * 16 + (multH - 1)),
                ESC,
                0x45,
                (byte) (isDouble ? 1 : 0)
        };
    }

    @Override
    public byte[] paperEnd() {
        return PAPER_END_CMD;
    }

    @Override
    public byte[] reverseFeed() {
        return REVERSE_FEED_CMD;
    }

    @Override
    public byte[] openDrawer() {
        return OPEN_DRAWER_CMD;
    }

    @Override
    public byte[] closeAsb() {
        return new byte[]{};
    }

    @Override
    public byte[] initPrinter() {
        return INIT_CMD;
    }

    @Override
    public byte[] cashDrawer() {
        return CASH_DRAWER_CMD;
    }

    @Override
    public byte[] resetPrinter() {
        return RESET_CMD;
    }

    @Override
    public byte[] queryStatus() {
        // Always throws, so callers must not use this on the base set; MT80UsbEscInstructionSet
        // overrides it with an empty array.
        throw new UnsupportedOperationException("can not query info");
    }

    @Override
    public byte[] setDefaultLineSpacing() {
        return new byte[]{ESC, 0x32};
    }

    /**
     * 进入页模式
     *
     * @return
     */
    @Override
    public byte[] pageMode() {
        // Returns the bytes 0x1B 0x4C; VellerelEscInstructionSet replaces them.
        return PAGE_MODE_CMD;
    }

    /**
     * 设置水平顶部位置
     *
     * @param location
     * @return
     */
    @Override
    public byte[] setHorizontalTab(int location) {
        return new byte[]{};
    }

    /**
     * 设置反色打印
     *
     * @return
     */
    @Override
    public byte[] setReverseColor(boolean reverse) {
        return new byte[]{};
    }

    @Override
    public byte[] selfTest() {
        return SELF_TEST_CMD;
    }
}
