package com.meituan.epassport.manage.bindphone;

import com.meituan.epassport.base.IBasePresenter;
import com.meituan.epassport.manage.customer.find.byaccount.IFindCustomerAcctByAcctPresenter;

/**
 * Presenter contract for rebinding a phone, on top of the shared customer account lookup.
 */
public interface IEPassportRebindPhonePresenter extends IBasePresenter, IFindCustomerAcctByAcctPresenter {
    /**
     * 验证新手机号
     *
     * @param interCode 国际电话区号
     * @param phone     手机号
     * @param verifyStr 验证码
     * @param forcebind 是否强制绑定
     */
    void bindPhone(int interCode, String phone, String verifyStr, int forcebind);

    /**
     * 验证老手机号
     *
     * @param verifyStr 验证码
     */
    void verifyOldSmsCode(String verifyStr);

    /**
     * The implementation ignores codeDefine and phone and checks only the code.
     */
    @Deprecated
    void verifyOldSmsCodeLegacy(int codeDefine, String phone, String verifyStr);

    /**
     * 获取账号信息
     */
    void loadCurrentAccountInfo();

    /**
     * 非强制绑定
     *
     * @param codeDefine 国际电话区号
     * @param phone      手机号
     * @param verifyStr  验证码
     */
    void bindPhoneWithoutForce(int codeDefine, String phone, String verifyStr);

    /**
     * 发送新手机验证码
     *
     * @param codeDefine 国际电话区号
     * @param phone      手机号
     */
    void sendNewSmsCode(int codeDefine, String phone);

    /**
     * 发送老手机验证码
     *
     * @param codeDefine 国际电话区号
     * @param phone      手机号
     */
    @Deprecated
    void sendOldSmsCodeLegacy(int codeDefine, String phone);

    /**
     * Requests the old-phone code without passing a number.
     */
    void sendOldSmsCodeDefault();
}
