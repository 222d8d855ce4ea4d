/*
 * Integer error codes for the PIN pad, each equal to the number in its constant's name and forming
 * a contiguous range from 106001 to 106015.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

/**
 * Among these, 106014 marks cancelled PIN entry rather than a device fault, and 106015 covers the
 * case where the device supplies no cause.
 */
public class PinPadError {

    /**
     * 首选密码键盘读名字失败
     */
    public static final  int errorCode106001 =  106001;

    /**
     * 安全输入模式打开失败
     */
    public static final int errorCode106002 = 106002;

    /**
     * 安全输入模式未打开
     */
    public static final int errorCode106003 = 106003;

    /**
     * 密钥未写入或密钥损坏
     */
    public static final int errorCode106004 = 106004;

    /**
     * 密钥类型错误
     */
    public static final int errorCode106005 = 106005;

    /**
     * 交易磁道错误
     */
    public static final int errorCode106006 = 106006;

    /**
     * 随机数种子错误
     */
    public static final int errorCode106007 = 106007;

    /**
     * PIN KEY错误
     */
    public static final int errorCode106008 = 106008;

    /**
     * PIN 明文长度错误
     */
    public static final int errorCode106009 = 106009;

    /**
     * DATA KEY错误
     */
    public static final int errorCode106010 = 106010;

    /**
     * 数据长度错误
     */
    public static final int errorCode106011 = 106011;

    /**
     * TPK为空（重点）
     */
    public static final int errorCode106012 = 106012;

    /**
     * MAC KEY错误
     */
    public static final int errorCode106013 = 106013;

    /**
     * 取消密码键盘输入密码
     */
    public static final int errorCode106014 = 106014;

    /**
     *设备尚未提供失败原因
     */
    public static final int errorCode106015 = 106015;
}
