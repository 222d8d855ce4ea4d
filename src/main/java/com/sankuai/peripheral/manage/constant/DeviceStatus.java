/*
 * Device connection states, each with a numeric code and a Chinese label.
 */
package com.sankuai.peripheral.manage.constant;

public enum DeviceStatus {
    ATTACHED(1, "已连接"),
    DETACHED(2, "已断链"),
    FORCE_REFRESH(3, "强制刷新结果");

    public final int code;
    public final String label;

    DeviceStatus(int code, String label) {
        this.code = code;
        this.label = label;
    }

    /**
     * An unknown code falls back to DETACHED, never null.
     */
    public static DeviceStatus fromCode(int code) {
        for (DeviceStatus status : values()) {
            if (status.code == code)
                return status;

        }
        return DETACHED;
    }
}
