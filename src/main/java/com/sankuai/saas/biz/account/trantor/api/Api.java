/*
 * Declares the account endpoints used by AccountRepository: logout posts a token in a JSON body,
 * login posts credentials and returns the User, and a GET fetches the User for the current
 * session.
 */
package com.sankuai.saas.biz.account.trantor.api;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.saas.foundation.account.User;

import rx.Observable;

public interface Api {

    @Keep
    class LogoutInfo {

        public String token;

        public LogoutInfo(String token) {
            this.token = token;
        }
    }

    @POST("api/account/logout")
    Observable<Boolean> logout(@Body LogoutInfo logoutInfo);

    @Keep
    class LoginInfo {

        public String accountName;

        public String password;

        /**
         * AccountRepository fills this from the "authId" app parameter, using -1 when it is
         * missing or not a number.
         */
        public int appId;
    }

    @POST("api/account/login")
    Observable<User> login(@Body LoginInfo loginInfo);

    @GET("/api/account/queryUserByToken")
    Observable<User> queryAccountInfo();
}
