package com.sankuai.erp.core.parser.instruction;

import com.sankuai.erp.core.bean.QrCorrection;
import com.sankuai.erp.core.bean.QrMode;

/**
 * 类EscInstructionSet.java的实现描述：ESC协议打印指令集
 *
 *
 */
public interface EscInstructionSet extends InstructionSet {


    /**
     * 切纸
     *
     * @return
     */
    public byte[] cutPaper();

    /**
     * 清空缓冲区
     *
     * @return
     */
    public byte[] clearBuffer();

    /**
     * 设置打印机的行间距
     *
     * @return
     */
    public byte[] setLineSpacing(int distance);

    /**
     * 打印并换行
     */
    public byte[] lineFeed();

    public byte[] setCharSpacing(int distance);

    /**
     * 设置下划线
     *
     * @param enable
     * @return
     */
    public byte[] setUnderline(boolean enable);

    /**
     * 设置打印位置
     *
     * @param location
     * @return
     */
    public byte[] setAlign(int location);

    /**
     * 蜂鸣器发出声音
     *
     * @param times    发声次数
     * @param duration 发声时长
     * @return
     */
    public byte[] beep(int times, int duration);

    /**
     * 加粗，字号设置
     *
     * @param bold
     * @param doubleWidth
     * @param doubleHeight
     * @return
     */
    public byte[] setFontStyle(boolean bold, boolean doubleWidth, boolean doubleHeight);

    /**
     * 设置打印代码页码
     *
     * @return
     */
    public byte[] setCodePage();

    /**
     * 设置打印code128码
     *
     * @param data
     * @param height
     * @param width
     * @return
     */
    public byte[] printCode128Barcode(String data, int width, int height);


    /**
     * 设置打印代码表
     *
     * @param charset
     * @return
     */
    public byte[] setCharset(int charset);

    /**
     * 设置文字的尺寸
     *
     * @param multW
     * @param multH
     * @param isDouble
     * @return
     */
    public byte[] setCharSize(int multW, int multH, boolean isDouble);

    /**
     * 反向喂纸
     *
     * @return
     */
    public byte[] reverseFeed();

    /**
     * 钱箱打开
     *
     * @return
     */
    public byte[] openDrawer();

    /**
     * 关闭自动状态返回
     *
     * @return
     */
    public byte[] closeAsb();

    /**
     * 初始化打印机
     *
     * @return
     */
    public byte[] initPrinter();

    /**
     * 复位
     *
     * @return
     */
    public byte[] resetPrinter();

    /**
     * 查询打印机状态
     *
     * @return
     */
    public byte[] queryStatus();

    /**
     * 设置默认行间距
     *
     * @return
     */
    public byte[] setDefaultLineSpacing();

    /**
     * 设置水平顶部位置
     *
     * @param location
     * @return
     */
    public byte[] setHorizontalTab(int location);

    /**
     * 设置打印二维码指令
     *
     * @param modulesize 点大小，决定二维码的大小
     * @param result     将要转换成二维码的内容
     * @return 二维码指令
     */
    public byte[] printQrCode(String result, int modulesize, QrMode mode, QrCorrection correction);

    /**
     * 设置反色打印
     *
     * @return
     */
    public byte[] setReverseColor(boolean reverse);

    /**
     * 是否支持双色（红/黑）打印，默认不支持
     */
    default boolean supportColor() {
        return false;
    }

    /**
     * 选择打印颜色 ESC r n：true 为红色，false 为黑色
     */
    default byte[] color(boolean red) {
        return new byte[]{0x1B, 0x72, (byte) (red ? 1 : 0)};
    }

    /**
     * 选择标准模式 ESC S
     */
    default byte[] standardMode() {
        return new byte[]{0x1B, 0x53};
    }

    /**
     * 左对齐
     */
    default byte[] alignLeft() {
        return setAlign(0);
    }

    /**
     * 居中
     */
    default byte[] alignCenter() {
        return setAlign(1);
    }

    /**
     * 右对齐
     */
    default byte[] alignRight() {
        return setAlign(2);
    }

    /**
     * 汉字左右间距 FS S n1 n2：左 0 点，右 distance 点
     */
    default byte[] doubleByteRightPitch(int distance) {
        return new byte[]{0x1C, 0x53, 0, (byte) distance};
    }

    /**
     * 是否在打印前关闭ASB，默认不关闭
     */
    default boolean supportAsb() {
        return false;
    }

    /**
     * 是否支持切纸，默认支持
     */
    default boolean supportCutPaper() {
        return true;
    }

    /**
     * 是否支持蜂鸣，默认支持
     */
    default boolean supportBeep() {
        return true;
    }

    /**
     * 打印结束默认走纸行数
     */
    default int defaultFeedLine() {
        return 4;
    }

    /**
     * 位图是否需要双倍缩放，默认不需要
     */
    default boolean needDoubleScale() {
        return false;
    }
}
