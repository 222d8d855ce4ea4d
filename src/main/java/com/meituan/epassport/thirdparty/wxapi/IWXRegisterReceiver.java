package com.meituan.epassport.thirdparty.wxapi;

/**
 * WXLoginReceiver calls only onNoCodeReceived and onCodeReceived.
 */
public interface IWXRegisterReceiver {

    /**
     * 微信登陆成功但未拿到 code
     */
    void onNoCodeReceived();

    /**
     * 收到微信登陆 code
     * @param code
     */
    void onCodeReceived(String code);

    void onLoginCancelled();

}
