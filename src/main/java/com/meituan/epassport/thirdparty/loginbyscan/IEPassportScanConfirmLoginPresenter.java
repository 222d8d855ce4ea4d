/*
 * Contract for sending the confirm or cancel step of a scan login, with lifecycle hooks from
 * IBasePresenter.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportScanConfirmLoginPresenter extends IBasePresenter {

    /**
     * Shorter form that leaves state and auth type unset.
     */
    void confirmLoginBasic(@NonNull String token, int loginType, String unionId, String uuid);

    void confirmLogin(@NonNull String token, int loginType, String unionId, String uuid, String state, int authType);

}
