/*
 * Read-only code and message of an H5 approval; only getters are declared.
 */
package com.meituan.ssologin.entity.response;

/**
 * H5授权审批结果.
 */
public class AuthH5ApproveResponse {

    /** 状态码, 200 为成功 */
    private int code;

    /** 提示信息 */
    private String msg;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
