/*
 * Lists the socket actions with their numeric codes. fromAction maps an incoming code to its
 * constant by scanning values() in order and returns INVALID for any code with no match. Code 8
 * has no constant, so fromAction(8) yields INVALID.
 */
package com.sankuai.data;

public enum SocketActionEnum {
    /**
     * Its code is -1, so fromAction(-1) and any unknown code give the same result.
     */
    INVALID(-1, "无效Action"),

    @Deprecated
    HEART_BEAT(0, "心跳"),
    CREATE_DRIVER(1, "创建驱动"),
    @Deprecated
    CREATE_SUNMI_DRIVER(2, "创建商米驱动"),
    REMOVE_DRIVER(3, "删除驱动"),
    GET_USB_DEVICES(4, "获取USB设备列表"),
    PRINT_JOB(5, "打印任务"),
    OPEN_DRAWER(6, "开钱箱"),
    SET_PRINT_CODE(7, "设置防漏码"),

    DRIVER_STATUS_CHANGE(9, "驱动状态变更"),
    JOB_STATUS_CHANGE(10, "任务状态变更"),
    QUERY_DRIVER_STATUS(11, "驱动状态查询"),
    QUERY_JOB_STATUS(12, "任务状态查询"),

    @Deprecated
    UPDATE_DRIVER_STATUS(13, "更新驱动状态"),

    GET_DRIVERS(14, "获取驱动列表"),
    GET_WIN_SPOOLER_DEVICES(15, "获取Windows驱动设备列表");


    private int action;
    private String message;

    SocketActionEnum(int action, String message) {
        this.action = action;
        this.message = message;
    }

    public int getAction() {
        return action;
    }

    /**
     * Deprecated constants still match their codes. For example, fromAction(0) returns HEART_BEAT.
     */
    public static SocketActionEnum fromAction(int action) {
        for (SocketActionEnum sendMessageTypeEnum : SocketActionEnum.values()) {
            if (action == sendMessageTypeEnum.getAction()) {
                return sendMessageTypeEnum;
            }
        }
        return INVALID;
    }
}
