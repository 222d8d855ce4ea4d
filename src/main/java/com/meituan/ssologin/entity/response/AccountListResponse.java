package com.meituan.ssologin.entity.response;

/**
 * 关联帐号列表查询结果; data is handed to the caller as parsed.
 */
public class AccountListResponse {

    /** 状态码, 200 为成功 */
    private int code;

    /** 提示信息 */
    private String msg;

    /** 帐号列表 */
    private Object data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getData() {
        return data;
    }
}
