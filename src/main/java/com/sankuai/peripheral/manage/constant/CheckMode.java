package com.sankuai.peripheral.manage.constant;

/**
 * Description : 设备检测模式
 */
public enum CheckMode {
    NONE(0, 0),             // 不检测
    ONLY_READ(1, 1000),     // 只读
    READ_WRITE(2, 2000);    // 读+写

    public final int code;
    public final int timeoutMs;

    CheckMode(int code, int timeoutMs) {
        this.code = code;
        this.timeoutMs = timeoutMs;
    }

    /**
     * Any code other than 0 or 1, including negatives, maps to READ_WRITE. For example, 7 gives
     * READ_WRITE.
     */
    public static CheckMode fromCode(int code) {
        switch (code) {
            case 0:
                return NONE;
            case 1:
                return ONLY_READ;
            default:
                return READ_WRITE;
        }
    }

}
