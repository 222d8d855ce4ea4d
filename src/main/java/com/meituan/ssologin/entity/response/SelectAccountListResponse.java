/*
 * Read-only list of accounts linked to a mobile number, given as SelectAccountInfo entries next to
 * a code and message.
 */
package com.meituan.ssologin.entity.response;

import com.meituan.ssologin.entity.SelectAccountInfo;
import java.util.List;

/**
 * 手机号关联帐号列表结果.
 */
public class SelectAccountListResponse {

    /** 状态码, 200 为成功 */
    private int code;

    /** 提示信息 */
    private String msg;

    /** 帐号列表 */
    private List<SelectAccountInfo> data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    /**
     * Returns the list itself; null if unfilled.
     */
    public List<SelectAccountInfo> getData() {
        return data;
    }
}
