/*
 * Declares the sign-in server's account requests as form-encoded POSTs with paths relative to the
 * base URL the API is built on; two answer as RxJava Observables, while the token refresh is a
 * Call the caller runs itself.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * The sign-in server's account requests.
 */
public interface AccountApi {

    /**
     * Reopens an account: the params map is sent along with the ticket, yodaCode, yodaToken and
     * nonceId fields, and the answer is the signed-in User.
     */
    @FormUrlEncoded
    @POST("v3/account/reopen")
    Observable<User> userReopen(@FieldMap Map<String, Object> params, @Field("ticket") String ticket,
                                @Field("yodaCode") String yodaCode, @Field("yodaToken") String yodaToken,
                                @Field("nonceId") String nonceId);

    /**
     * Resets the password with the params map plus uuid and nonceId; the answer is a plain Result.
     */
    @FormUrlEncoded
    @POST("v3/account/password/reset")
    Observable<Result> resetPasswordV2(@FieldMap Map<String, Object> params, @Field("uuid") String uuid,
                                       @Field("nonceId") String nonceId);

    /**
     * A new token for the given one; the answer's token is empty where the server keeps the old.
     */
    @FormUrlEncoded
    @POST("v3/account/token/refresh")
    Call<Result> refeshToken(@Field("deviceInfo") String deviceInfo, @Field("token") String token,
                             @Field("fingerprint") String fingerprint);
}
