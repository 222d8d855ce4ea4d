/*
 * Declares the sign-in server's SMS-code and ticket requests as form-encoded POSTs, each an RxJava
 * Observable of the parsed answer. The request code links them: sendSmsCode and verifyLogin both
 * take it, and verifyLogin pairs it with the user's response code. Ticket requests come as a check
 * that yields base info and a login that yields the User.
 */
package com.meituan.passport.api;

import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.UserBaseInfo;
import com.meituan.passport.pojo.YodaResult;
import com.meituan.passport.pojo.response.SmsResult;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.POST;

import java.util.Map;

import rx.Observable;

/**
 * The sign-in server's SMS and ticket requests.
 */
public interface ApiService {

    /**
     * Ints such as codeLength, otherLength and needVoice go as form numbers; uuid and nonceId go
     * with every request here except verifyLogin, which sends uuid alone.
     */
    @FormUrlEncoded
    @POST("v3/account/mobilelogin/apply")
    Observable<YodaResult> mobileLoginApply(@Field("mobile") String mobile, @Field("countrycode") String countryCode,
                                            @Field("codeLength") int codeLength, @Field("otherLength") int otherLength,
                                            @Field("risk") String risk, @Field("extra") String extra,
                                            @Field("needVoice") int needVoice, @Field("uuid") String uuid,
                                            @Field("nonceId") String nonceId);

    /**
     * The params map is sent along with the named fields; requestCodeParam goes as a string,
     * though PassportConfig keeps it as an int.
     */
    @FormUrlEncoded
    @POST("v3/account/requestcode")
    Observable<YodaResult> peaseRequestCode(@FieldMap Map<String, Object> params, @Field("codeLength") int codeLength,
                                            @Field("alternateLength") int alternateLength,
                                            @Field("requestCodeParam") String requestCodeParam, @Field("needVoice") int needVoice,
                                            @Field("uuid") String uuid, @Field("nonceId") String nonceId);

    /**
     * Takes the request code got earlier; action and type are numeric codes sent unchanged.
     */
    @FormUrlEncoded
    @POST("v3/account/sms/send")
    Observable<SmsResult> sendSmsCode(@Field("requestCode") String requestCode, @Field("mobile") String mobile,
                                      @Field("countrycode") String countryCode, @Field("action") int action,
                                      @Field("type") int type, @Field("needVoice") int needVoice,
                                      @Field("uuid") String uuid, @Field("nonceId") String nonceId);

    /**
     * Sends the user's response code with its request code and verifyType; a match answers with
     * the signed-in User.
     */
    @FormUrlEncoded
    @POST("v3/account/verifylogin")
    Observable<User> verifyLogin(@FieldMap Map<String, Object> params, @Field("requestCode") String requestCode,
                                 @Field("responseCode") String responseCode, @Field("verifyType") String verifyType,
                                 @Field("uuid") String uuid);

    /**
     * Trades a ticket, with the params map, for the signed-in User.
     */
    @FormUrlEncoded
    @POST("v3/account/ticketlogin")
    Observable<User> ticketLogin(@FieldMap Map<String, Object> params, @Field("ticket") String ticket,
                                 @Field("uuid") String uuid, @Field("nonceId") String nonceId);

    /**
     * Checks a ticket and answers only with UserBaseInfo, not a User.
     */
    @FormUrlEncoded
    @POST("v3/account/ticketlogin/check")
    Observable<UserBaseInfo> ticketLoginCheck(@Field("ticket") String ticket, @Field("uuid") String uuid,
                                              @Field("nonceId") String nonceId);
}
