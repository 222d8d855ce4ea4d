/*
 * Declares unBindWX and its bgSource variant on top of the IBasePresenter lifecycle methods.
 */
package com.meituan.epassport.thirdparty.unbindwx;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportUnBindWXPresenter extends IBasePresenter {
    void unBindWX(@NonNull String accessToken);
    void unBindWXWithSource(@NonNull String accessToken, int bgSource);
}
