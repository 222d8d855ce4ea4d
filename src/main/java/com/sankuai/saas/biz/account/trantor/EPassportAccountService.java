package com.sankuai.saas.biz.account.trantor;

import android.app.Activity;

import androidx.annotation.NonNull;

import com.sankuai.saas.biz.common.bridge.MRNPromise;

import java.util.Map;

/**
 * These are EPassport account operations. Results arrive through the MRNPromise instead of being
 * returned. Password recovery runs sendFindPasswordSMS, then verifyFindPasswordSMS, then
 * findPassword. Phone binding runs sendOldPhoneSMS and verifyOldPhoneSMS, then sendNewPhoneSMS and
 * verifyNewPhoneSMS, then bindPhone with the tickets named there. In getAccountMaskMobile, params
 * is an extra map passed along with the account.
 */
public interface EPassportAccountService {

    /**
     * Aurora registers the EPassport init task under this name in TrantorAccountActivator.
     */
    String epassportInitTaskName = "E_PASSPORT_INIT_TASK";

    /**
     * 根据账号密码登录
     *
     * @param activity  当前的Activity
     * @param account   用户输入账号
     * @param password  用户输入密码
     * @param callback  回调信息
     */
    void loginByAccount(@NonNull Activity activity, String account, String password, @NonNull MRNPromise callback);

    /**
     * 根据验证码登录
     *
     * @param activity  当前的Activity
     * @param phone     用户输入手机号
     * @param smsCode   用户输入验证码
     * @param callback  回调信息
     */
    void loginBySMS(@NonNull Activity activity, String phone, String smsCode, @NonNull MRNPromise callback);

    /**
     * 发送登录验证码
     *
     * @param activity  当前的Activity
     * @param phone     用户输入手机号
     * @param callback  回调信息
     */
    void sendLoginSMSCode(@NonNull Activity activity, String phone, @NonNull MRNPromise callback);

    /**
     * 获取账号的掩码手机号
     *
     * @param activity      当前的Activity
     * @param maskedAccount 当前的账号
     * @param callback      回调信息
     */
    void getAccountMaskMobile(@NonNull Activity activity, String maskedAccount, Map<String, String> params, @NonNull MRNPromise callback);

    /**
     * 修改密码
     *
     * @param activity  当前的Activity
     * @param oldPwd    原密码
     * @param pwd       用户新密码
     * @param callback  回调信息
     */
    void modifyPassword(@NonNull Activity activity, String oldPwd, String pwd, @NonNull MRNPromise callback);

    /**
     * 找回密码——验证账号，并发送短信验证码
     *
     * @param activity  当前的Activity
     * @param phone     用户输入手机号
     * @param callback  回调信息
     */
    void sendFindPasswordSMS(@NonNull Activity activity, String phone, @NonNull MRNPromise callback);

    /**
     * 找回密码——验证短信验证码
     *
     * @param activity  当前的Activity
     * @param userName  用户名
     * @param code      短信验证码
     * @param params    参数
     * @param callback  回调信息
     */
    void verifyFindPasswordSMS(@NonNull Activity activity, String userName, String code, Map<String, String> params, @NonNull MRNPromise callback);

    /**
     * 找回密码——修改账户密码
     *
     * @param activity      当前的Activity
     * @param passwordHash  用户新密码
     * @param params        参数
     * @param callback      回调信息
     */
    void findPassword(@NonNull Activity activity, String passwordHash, Map<String, String> params, @NonNull MRNPromise callback);

    /**
     * 向原手机号发送短信验证码
     *
     * @param activity  当前的Activity
     * @param phone     当前的手机号
     * @param callback  回调信息
     */
    void sendOldPhoneSMS(@NonNull Activity activity, String phone, @NonNull MRNPromise callback);

    /**
     * 绑定手机号——旧手机验证
     *
     * @param activity  当前的Activity
     * @param smsCode   短信验证码
     * @param action    区分旧手机或新手机
     * @param callback  回调信息
     */
    void verifyOldPhoneSMS(@NonNull Activity activity, String smsCode, String action, @NonNull MRNPromise callback);

    /**
     * 向新手机发送短信验证码
     *
     * @param activity  当前的Activity
     * @param phone     当前的手机号
     * @param callback  回调信息
     */
    void sendNewPhoneSMS(@NonNull Activity activity, String phone, @NonNull MRNPromise callback);

    /**
     * 绑定手机号——新手机验证
     *
     * @param activity  当前的Activity
     * @param phone     当前的手机号
     * @param smsCode   短信验证码
     * @param callback  回调信息
     */
    void verifyNewPhoneSMS(@NonNull Activity activity, String phone, String smsCode, @NonNull MRNPromise callback);

    /**
     * 绑定新手机号
     *
     * @param activity      当前的Activity
     * @param oldPhoneTicket  原手机号
     * @param newPhoneTicket  新手机号
     * @param callback      回调信息
     */
    void bindPhone(@NonNull Activity activity, String oldPhoneTicket, String newPhoneTicket, @NonNull MRNPromise callback);

}
