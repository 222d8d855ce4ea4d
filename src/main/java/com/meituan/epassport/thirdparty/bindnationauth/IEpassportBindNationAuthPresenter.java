/*
 * Presenter contract for nation identity binding: both methods start the flow with an access
 * token, and startNationAuth also takes a bgSource value.
 */
package com.meituan.epassport.thirdparty.bindnationauth;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

public interface IEpassportBindNationAuthPresenter extends IBasePresenter {

    /**
     * 开始身份认证（绑定身份信息）
     *
     * @param accessToken accessToken
     */
    void startNationAuthDefault(@NonNull String accessToken);

    /**
     * 开始身份认证（绑定身份信息）
     *
     * @param accessToken accessToken
     */
    void startNationAuth(@NonNull String accessToken, int bgSource);
}
