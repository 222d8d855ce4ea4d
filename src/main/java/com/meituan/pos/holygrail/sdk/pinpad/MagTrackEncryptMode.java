package com.meituan.pos.holygrail.sdk.pinpad;

/**
 * 磁道模式
 */
public class MagTrackEncryptMode {

    /**
     * 明文
     */
    public static final int plainMode = 0x00;

    /**
     * 加密
     */
    public static final int encryptedMode = 0x01;
}
