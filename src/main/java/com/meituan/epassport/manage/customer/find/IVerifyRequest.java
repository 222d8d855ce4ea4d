/*
 * Presenter contract: fetch a request code for an account, then run Yoda confirmation with it.
 */
package com.meituan.epassport.manage.customer.find;

import com.meituan.epassport.base.IBasePresenter;

public interface IVerifyRequest extends IBasePresenter {
    /**
     * 请求验证码
     */
    void requestVerifyCode(String corpId);

    /**
     * YodaConfirm
     * @param requestCode 发起yodaConfirm的requestCode
     */
    void startYodaConfirm(String requestCode);
}
