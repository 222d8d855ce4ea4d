/*
 * Integer flag values where 1 means required and 0 means not required.
 */
package com.meituan.pos.holygrail.sdk.pinpad;

/**
 * PIN密码是否随网络交易发送给卡片标志
 */
public class OfflinePinFlag {
    public static final int required =   0x01;  /* PIN密码通过网络交易发送给卡片 */
    public static final int notRequired =  0x00;  /* PIN密码不需要随网络交易发送给卡片 */
}
