/*
 * Signs the account out on the server, and clears the locally stored account only when the server
 * answers with success. logout sends the stored access token, runs the call on the io scheduler
 * and reports to the optional callback. A null or unsuccessful answer gives a fixed error text,
 * and a failed call gives the error's message.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.errorhandling.ServerException;

import java.util.HashMap;
import java.util.Map;

import rx.schedulers.Schedulers;

/**
 * 退出登录：带上当前 accessToken 请求服务端，成功后清掉本地账号信息
 */
public class LogoutRequest {

    public static void logout(final ILogoutCallback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("accessToken", EPassportPersistUtil.getAccessToken());
        EpassportBaseApiService.getInstance()
                .logout(params)
                .subscribeOn(Schedulers.io())
                .subscribe(response -> {
                    if (response != null && response.isSuccess()) {
                        // The local account is cleared only after a successful answer, so a failed
                        // logout leaves the stored account in place.
                        EPassportPersistUtil.clearAccountStore();
                        if (callback != null) {
                            callback.onSuccess();
                        }
                    } else if (callback != null) {
                        callback.onError("logout failed");
                    }
                }, throwable -> {
                    if (callback != null) {
                        // A ServerException yields the service's own message; any other error
                        // yields getMessage, which can be null.
                        callback.onError(throwable instanceof ServerException
                                ? ((ServerException) throwable).getErrorMessage() : throwable.getMessage());
                    }
                });
    }
}
