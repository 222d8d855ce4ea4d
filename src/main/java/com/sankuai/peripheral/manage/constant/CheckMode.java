/*
 * Lists the device check modes. Each mode has a code, a timeout in milliseconds and a priority
 * offset applied when a checker is registered.
 */
package com.sankuai.peripheral.manage.constant;

/**
 * Description : 设备检测模式
 */
public enum CheckMode {
    NONE(0, 0, 200),             // 不检测
    ONLY_READ(1, 1000, 0),       // 只读
    READ_WRITE(2, 2000, 100);    // 读+写

    public final int code;
    public final int timeoutMs;
    /**
     * 注册校验器时加到其优先级上：只读的校验器先于读写的执行，不读写设备的（如 LastInnerChecker）最后执行
     */
    public final int priorityOffset;

    CheckMode(int code, int timeoutMs, int priorityOffset) {
        this.code = code;
        this.timeoutMs = timeoutMs;
        this.priorityOffset = priorityOffset;
    }

    /**
     * Codes 0 and 1 map directly; any other code, including negatives, falls back to READ_WRITE.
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
