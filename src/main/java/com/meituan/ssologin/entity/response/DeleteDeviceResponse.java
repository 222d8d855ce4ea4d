/*
 * Read-only message of a device deletion; unlike most replies here it has no code field.
 */
package com.meituan.ssologin.entity.response;

/**
 * 删除设备结果.
 */
public class DeleteDeviceResponse {

    /** 提示信息 */
    private String msg;

    public String getMsg() {
        return msg;
    }
}
