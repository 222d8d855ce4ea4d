/*
 * Contract for loading an account's bound third-party platforms, with or without a source value.
 */
package com.meituan.epassport.thirdparty.bindthirdinfo;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

/**
 * 获取绑定的第三方信息
 */
public interface IEPassportBindInfoPresenter extends IBasePresenter {
    void loadBindInfo(@NonNull String accessToken);

    void loadBindInfoWithSource(@NonNull String accessToken, int bgSource);

}
