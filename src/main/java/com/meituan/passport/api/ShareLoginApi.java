/*
 * Declares the shared-account sign-in as a form-encoded POST whose answer is the signed-in User,
 * emitted by an Observable.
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
 * The sign-in server's sign-in with an account shared by another app.
 */
public interface ShareLoginApi {

    /**
     * The map's entries and the uuid and shareParam fields all go into one form body.
     */
    @FormUrlEncoded
    @POST("v3/account/sharelogin")
    Observable<User> newShareLogin(@FieldMap Map<String, Object> params, @Field("uuid") String uuid,
                                   @Field("shareParam") String shareParam);
}
