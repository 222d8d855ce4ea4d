/*
 * Declares unBindNationAuth and its bgSource variant alongside the IBasePresenter lifecycle
 * methods.
 */
package com.meituan.epassport.thirdparty.unbindnationauth;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportUnBindNationAuthPresenter extends IBasePresenter {
    void unBindNationAuth(@NonNull String accessToken);
    void unBindNationAuthWithSource(@NonNull String accessToken, int bgSource);
}
