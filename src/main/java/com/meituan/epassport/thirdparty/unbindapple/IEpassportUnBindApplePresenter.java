/*
 * Declares the two unbind entry points, unBindApple and unBindAppleWithSource, on top of the
 * IBasePresenter lifecycle methods.
 */
package com.meituan.epassport.thirdparty.unbindapple;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

public interface IEpassportUnBindApplePresenter extends IBasePresenter {
    void unBindApple(@NonNull String accessToken);

    void unBindAppleWithSource(@NonNull String accessToken, int bgSource);
}
