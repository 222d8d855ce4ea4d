/*
 * Lists the driver states derived from printer query replies, each with a numeric code from -1 to
 * 15 and a display text. fromCode maps a stored or received code back to its constant.
 */
package com.sankuai.erp.core.bean;

/**
 * @Description: 打印机驱动状态(根据返回的查询信息, 判断驱动当前状态)
 */
public enum DriverStatus
{
    /**
     * 初始状态
     */
    INIT(-1, "\u521d\u59cb\u72b6\u6001"),
    /**
     * 断开连接
     */
    DISCONNECT(0, "\u65ad\u5f00\u8fde\u63a5"),
    /**
     * 正在连接打印机中...
     */
    CONNECTING(1, "\u6b63\u5728\u8fde\u63a5"),
    /**
     * 连接成功
     */
    CONNECTED(2, "\u8fde\u63a5\u6210\u529f"),
    /**
     * 缺纸中
     */
    MISS_PAPER(3, "\u7f3a\u7eb8\u72b6\u6001"),
    /**
     * 切刀故障
     */
    CUT_ERROR(4, "\u5207\u5200\u6545\u969c"),
    /**
     * 钱箱故障
     */
    BOX_ERROR(5, "\u94b1\u7bb1\u6545\u969c"),
    /**
     * 驱动可恢复故障
     */
    RECOVERABLE_ERROR(6, "\u53ef\u6062\u590d\u9519\u8bef"),
    /**
     * 驱动未知故障
     */
    FATAL_ERROR(7, "\u672a\u77e5\u9519\u8bef"),
    /**
     * 工作状态
     */
    OK(8, "\u5de5\u4f5c\u72b6\u6001"),
    /**
     * 没有权限
     */
    PERMISSION(9, "\u6ca1\u6709\u6743\u9650"),
    /**
     * 脱机中
     */
    OFFLINE(10, "\u8131\u673a\u72b6\u6001"),
    /**
     * 开盖中
     */
    OPEN_BOX(11, "\u5f00\u76d6\u72b6\u6001"),
    /**
     * 打印机不存在
     */
    NOT_EXIST(12, "\u6253\u5370\u673a\u4e0d\u5b58\u5728"),
    /**
     * 蓝牙设备关闭
     */
    BLUETOOTH_OFF(13, "\u84dd\u7259\u8bbe\u5907\u5173\u95ed"),
    /**
     * 打印机过热
     */
    OVER_HEAT(14, "\u6253\u5370\u673a\u8fc7\u70ed"),
    /**
     * 蓝牙未配对
     */
    BLUETOOTH_UNBOND(15, "\u84dd\u7259\u672a\u914d\u5bf9");

    /**
     * The codes are distinct across all seventeen constants, so fromCode finds at most one match.
     */
    private int code;
    private String status;

    DriverStatus(int code, String status)
    {
        this.code = code;
        this.status = status;
    }

    // 未知的code按打印机不存在处理
    public static DriverStatus fromCode(int code)
    {
        // Scans values() in declaration order. For example, 2 returns CONNECTED and -1 returns
        // INIT, while 16 or any other unlisted code falls through to NOT_EXIST, so a caller cannot
        // tell an unknown code from a real 12.
        for (DriverStatus param : values())
        {
            if (param.code == code)
            {
                return param;
            }
        }
        return NOT_EXIST;
    }

    public int getCode()
    {
        return code;
    }

    public String getStatus()
    {
        return status;
    }
}
