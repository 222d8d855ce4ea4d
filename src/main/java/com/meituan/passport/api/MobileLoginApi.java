/*
 * Declares the SMS sign-in as a form-encoded POST that yields the signed-in User as an Observable;
 * the caller's map supplies the remaining form fields.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * The sign-in server's SMS sign-in.
 */
public interface MobileLoginApi {

    /**
     * Each named argument becomes one more form field beside the map's entries.
     */
    @FormUrlEncoded
    @POST("v3/account/mobilelogin")
    Observable<User> mobileLoginv3(@FieldMap Map<String, Object> params, @Field("responseCode") String responseCode,
                                   @Field("uuid") String uuid, @Field("nonceId") String nonceId,
                                   @Field("pageSource") String pageSource, @Field("loginConfig") String loginConfig);
}
