/*
 * Contract for starting WeChat authorization to bind an account, and for resuming so that a
 * pending code gets sent.
 */
package com.meituan.epassport.thirdparty.bindwx;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

public interface IEpassportBindWXPresenter extends IBasePresenter {

    //绑定微信,根据accessToken决定登录态
    void startWxAuthDefault(@NonNull String accessToken);

    void startWxAuth(@NonNull String accessToken, int bgSource);

    void onResume();
}
