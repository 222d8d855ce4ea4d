package com.meituan.epassport.base.login;

import com.meituan.epassport.base.network.model.TokenBaseModel;

/**
 * 账密登录回调
 */
public class EPassportChoseAccountLoginCallBack {

    /**
     * 登录成功
     *
     * @param tokenBaseModel 登录成功信息
     */
    public boolean onSuccess(TokenBaseModel tokenBaseModel) {
        // The base version returns false; override to change the result.
        return false;
    }

    /**
     * 登录失败
     *
     * @param throwable 异常
     */
    public boolean onFailure(Throwable throwable) {
        // The base version returns false; override to change the result.
        return false;
    }
}
