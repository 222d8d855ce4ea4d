/*
 * Contract for reporting a scanned code to the server before the confirm step.
 */
package com.meituan.epassport.thirdparty.loginbyscan;

import androidx.annotation.NonNull;

import com.meituan.epassport.base.IBasePresenter;

public interface IEPassportScanLoginPresenter extends IBasePresenter {

    /**
     * Sends no state and no auth type.
     */
    void scanLoginBasic(@NonNull String token, String unionId, String uuid);

    void scanLogin(@NonNull String token, String unionId, String uuid, String state, int authType);

}
