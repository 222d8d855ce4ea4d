/*
 * Lists the errors from opening a device, each with a code, a Chinese message and a recoverable
 * flag. Only DEVICE_IN_USE and FAIL_TO_OPEN are recoverable.
 */
package com.sankuai.peripheral.manage.constant;

/**
 * Description : 打开设备的错误列表
 */
public enum CnxError {
    UNSUPPORTED(-1, "设备不支持", false),
    OTHER(0, "其他异常", false),
    DEVICE_TYPE_MISMATCH(1, "设备类型不匹配", false),
    DEVICE_IN_USE(2, "设备已被占用", true),
    DEVICE_NOT_FOUND(3, "设备不存在", false),
    NO_PERMISSION(4, "未授予usb权限", false),
    FAIL_TO_OPEN(5, "设备打开失败", true);

    public final int code;
    public final String message;
    public final boolean recoverable;

    CnxError(int code, String message, boolean recoverable) {
        this.code = code;
        this.message = message;
        this.recoverable = recoverable;
    }

    /**
     * A linear scan over values(); an unknown code yields OTHER (code 0), never null.
     */
    public static CnxError fromCode(int code) {
        for (CnxError error : values()) {
            if (error.code == code)
                return error;
        }
        return OTHER;
    }
}
