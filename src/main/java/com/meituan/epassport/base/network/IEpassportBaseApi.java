/*
 * Declares the account service's login calls for the retrofit2 library imported here. Each method
 * returns an rx Observable of an EPassportApiResponse wrapping that call's model. Form posts send
 * each entry of their map as one form field; GET calls send only the token as a query parameter.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Query;

import java.util.Map;

import rx.Observable;

/**
 * The account service's login calls. Form posts carry the fields each login model builds.
 */
public interface IEpassportBaseApi {

    /**
     * Each map entry becomes one form field; a map such as AccountInfoNew.createPostMap builds
     * would post login, password, interCode and maskPwd.
     */
    @FormUrlEncoded
    @POST("/bizapi/loginv5")
    Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/bizapi/signup")
    Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(@FieldMap Map<String, String> params);

    /**
     * The token travels in the URL query string, as "?token=…".
     */
    @GET("/bizapi/bgsources")
    Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(@Query("token") String token);

    /**
     * Its answer carries LogoutResult, whose success flag tells whether the logout went through.
     */
    @FormUrlEncoded
    @POST("/bizapi/logout")
    Observable<EPassportApiResponse<LogoutResult>> logout(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/bizapi/mobilelogin")
    Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(@FieldMap Map<String, String> params);

    @GET("/bizapi/nosecret/accountinfo")
    Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(@Query("token") String token);

    /**
     * Posts its fields and answers with a RefreshToken model.
     */
    @FormUrlEncoded
    @POST("/bizapi/refreshtoken")
    Observable<EPassportApiResponse<RefreshToken>> refreshToken(@FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/bizapi/sendlogincode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(@FieldMap Map<String, String> params);

    /**
     * Same fields and NormalResponse answer as the SMS call; only the path differs.
     */
    @FormUrlEncoded
    @POST("/bizapi/sendloginvoicecode")
    Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(@FieldMap Map<String, String> params);

    /**
     * Sends the sign-up code, separate from the login code calls above.
     */
    @FormUrlEncoded
    @POST("/bizapi/sendsignupcode")
    Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(@FieldMap Map<String, String> params);
}
