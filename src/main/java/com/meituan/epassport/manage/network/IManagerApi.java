/*
 * Declares the account-management HTTP endpoints as a Retrofit-style interface. Each method is a
 * POST whose annotations give the path and say how the arguments become the request body. Each
 * returns an rx Observable of EPassportApiResponse wrapping a model type. The presenter calls
 * same-named methods on ManagerApiService, subscribing on io and observing on the main thread.
 * Every method except uploadFile is @FormUrlEncoded and takes either single @Field values or a
 * whole @FieldMap. With @FieldMap(encoded = true), keys and values go out as already URL-encoded;
 * a plain @FieldMap lets the library escape them.
 */
package com.meituan.epassport.manage.network;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.manage.customer.model.CheckPhoneInfo;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonInfo;
import com.meituan.epassport.manage.customer.model.LegalPersonResultInfo;
import com.meituan.epassport.manage.customer.model.QualificationTypesInfo;
import com.meituan.epassport.manage.customer.model.RecognizeLicenseInfo;
import com.meituan.epassport.manage.customer.model.SubmitInfo;
import com.meituan.epassport.manage.customer.model.UploadFileInfo;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.forgot.model.AccInfo;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.forgot.model.PhoneInfo;
import com.sankuai.meituan.retrofit2.MultipartBody;
import com.sankuai.meituan.retrofit2.http.Field;
import com.sankuai.meituan.retrofit2.http.FieldMap;
import com.sankuai.meituan.retrofit2.http.FormUrlEncoded;
import com.sankuai.meituan.retrofit2.http.Multipart;
import com.sankuai.meituan.retrofit2.http.POST;
import com.sankuai.meituan.retrofit2.http.Part;

import java.util.Map;

import rx.Observable;

public interface IManagerApi {

    /**
     * The merchantfindPassword calls share one path prefix and all post an encoded form map. They
     * differ in path and model: maskMobile returns PhoneInfo and the other three return
     * NormalResponse.
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword/maskMobile")
    Observable<EPassportApiResponse<PhoneInfo>> findPasswordGetMaskMobile(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * Receives the partType, partKey and login map built by sendSmsCode. Its NormalResponse data
     * is not read by onSendSmsSuccess, which only reacts to success.
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> findPasswordSendSms(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * Receives the login, smsCode, partType and partKey map from verifySmsCode. Because encoded =
     * true, any value that needs escaping must already be encoded by the caller.
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword/verifySmsCode")
    Observable<EPassportApiResponse<NormalResponse>> findPasswordVerifySms(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/merchantfindPassword")
    Observable<EPassportApiResponse<NormalResponse>> findPasswordResetPassword(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * The merchantfindAccount calls and the ByTicket reset also take encoded maps. Of these three,
     * only the account list returns a payload, AccInfo.
     */
    @FormUrlEncoded
    @POST("/gw/account/merchantfindAccount")
    Observable<EPassportApiResponse<AccInfo>> findAccAndPasswordGetAccountList(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/merchantfindAccount/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordSendSms(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/merchantfindPasswordByTicket")
    Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordResetPassword(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * Written without the leading slash that most paths here have. Under Retrofit's URL resolution
     * it is therefore relative to the base URL's path rather than the host root, so the two forms
     * reach the same place only when the base URL has no path beyond the host.
     */
    @FormUrlEncoded
    @POST("gw/account/merchantModifyPassword")
    Observable<EPassportApiResponse<NormalResponse>> resetPassword(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * Unlike the map-based calls, this sends one form field named accessToken. fetchBizInfo passes
     * EPassportSdkManager.getToken() here and reads getBizAccount() from the BizAccountInfo data.
     */
    @FormUrlEncoded
    @POST("/gw/account/getAcctInfoV2")
    Observable<EPassportApiResponse<BizAccountInfo>> getCurrentAccountInfo(@Field("accessToken") String token);

    /**
     * Has the same single-field shape, but the field is named token and the payload is a
     * TokenBaseModel.
     */
    @FormUrlEncoded
    @POST("/gw/login/getBizAccount")
    Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(@Field("token") String token);

    /**
     * Returns the same BizAccountInfo model as getCurrentAccountInfo, but takes an encoded field
     * map instead of a single field.
     */
    @FormUrlEncoded
    @POST("/gw/account/queryAcctInfoByToken")
    Observable<EPassportApiResponse<BizAccountInfo>> queryAcctInfoByToken(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * Its map has Object values, which must become text for the form body. With encoded = true
     * that text is sent without further escaping; getLoginLog below works the same way.
     */
    @FormUrlEncoded
    @POST("/gw/login/getLoginDevice")
    Observable<EPassportApiResponse<DeviceManageInfo>> getLoginDevice(
            @FieldMap(encoded = true) Map<String, Object> params);

    @FormUrlEncoded
    @POST("/gw/login/getLoginLog")
    Observable<EPassportApiResponse<DeviceLogInfo>> getLoginLog(
            @FieldMap(encoded = true) Map<String, Object> params);

    /**
     * logoutByDevice through sendBindSmsCode keep the encoded String map used by the account calls
     * above.
     */
    @FormUrlEncoded
    @POST("/gw/login/logoutByDevice")
    Observable<EPassportApiResponse<NormalResponse>> logoutByDevice(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/modify/name")
    Observable<EPassportApiResponse<NormalResponse>> modifyName(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/reset/login")
    Observable<EPassportApiResponse<NormalResponse>> resetLoginName(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/mobileBind")
    Observable<EPassportApiResponse<NormalResponse>> mobileBind(
            @FieldMap(encoded = true) Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/account/bindPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(
            @FieldMap(encoded = true) Map<String, String> params);

    /**
     * From here through verifyEmailCode the maps are not marked encoded, so the library escapes
     * keys and values itself. Callers should pass raw text, or it will be encoded twice.
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/sendNewPhoneSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendNewPhoneSmsCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submitNewPhone")
    Observable<EPassportApiResponse<NormalResponse>> submitNewPhone(
            @FieldMap Map<String, Object> params);

    /**
     * Each old and new phone or email address has a send call and a verify call. verifyNewMobile
     * posts to the modifyPhone submit path rather than a verify path. All eight return
     * NormalResponse.
     */
    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendOldMobileSmsCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/modifyPhone/oldPhone/verifySmsCode")
    Observable<EPassportApiResponse<NormalResponse>> verifyOldMobile(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/modifyPhone/newPhone/sendSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendNewMobileSmsCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/modifyPhone/submit")
    Observable<EPassportApiResponse<NormalResponse>> verifyNewMobile(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/modifyEmail/oldEmail/sendEmailCode")
    Observable<EPassportApiResponse<NormalResponse>> sendOldEmailCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/modifyEmail/oldEmail/verifyEmailCode")
    Observable<EPassportApiResponse<NormalResponse>> verifyOldEmailCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/modifyEmail/newEmail/sendEmailCode")
    Observable<EPassportApiResponse<NormalResponse>> sendEmailCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/modifyEmail/newEmail/verifyEmailCode")
    Observable<EPassportApiResponse<NormalResponse>> verifyEmailCode(
            @FieldMap Map<String, String> params);

    /**
     * Goes back to an encoded map, like the other account calls earlier in the interface.
     */
    @FormUrlEncoded
    @POST("/gw/account/modify/info")
    Observable<EPassportApiResponse<NormalResponse>> modifyAccountInfo(
            @FieldMap(encoded = true) Map<String, String> params);

    //Find Customer Account
    @Multipart
    @POST("/gw/upload/native")
    Observable<EPassportApiResponse<UploadFileInfo>> uploadFile(@Part MultipartBody.Part file);

    /**
     * The customerAcctFind calls use plain maps. infoSubmit and submitVerifiyInfo take Object
     * values, which must be turned into text for the form body.
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/recognizeBusinessLicense")
    Observable<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submit")
    Observable<EPassportApiResponse<SubmitInfo>> infoSubmit(
            @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfos")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfos(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/sendCustomerSmsCode")
    Observable<EPassportApiResponse<NormalResponse>> sendCustomerSmsCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getCustomerAcctInfosByAcct")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfosByAcc(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getFindCategory")
    Observable<EPassportApiResponse<CategoryInfo>> getFindCategory(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getQualificationTypes")
    Observable<EPassportApiResponse<QualificationTypesInfo>> getQualificationTypes(
            @FieldMap Map<String, String> params);

    /**
     * Like resetPassword, it has no leading slash, so it resolves relative to the base URL's path.
     */
    @FormUrlEncoded
    @POST("gw/customerAcctFind/getRequestCode")
    Observable<EPassportApiResponse<CustomerAccountInfo>> getRequestCode(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/submitVerifiyInfo")
    Observable<EPassportApiResponse<NormalResponse>> submitVerifiyInfo(
            @FieldMap Map<String, Object> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/verify")
    Observable<EPassportApiResponse<NormalResponse>> getFindVerify(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getELicense")
    Observable<EPassportApiResponse<NormalResponse>> getELicense(
            @FieldMap Map<String, String> params);

    /**
     * Takes only requestCode, as a single form field, instead of a map.
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/getLegalPersonInfo")
    Observable<EPassportApiResponse<LegalPersonInfo>> getLegalPersonInfo(@Field("requestCode") String requestCode);

    /**
     * Posts to checkPasswordLegal and returns a CustomerAccountInfo payload rather than a bare
     * NormalResponse.
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPasswordLegal")
    Observable<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(
            @FieldMap Map<String, String> params);

    @FormUrlEncoded
    @POST("/gw/customerAcctFind/checkPhone")
    Observable<EPassportApiResponse<CheckPhoneInfo>> checkPhone(@FieldMap Map<String, String> params);

    /**
     * Its result model is LegalPersonResultInfo, which is a separate type from the LegalPersonInfo
     * that getLegalPersonInfo returns.
     */
    @FormUrlEncoded
    @POST("/gw/customerAcctFind/verifyLegalPersonInfo")
    Observable<EPassportApiResponse<LegalPersonResultInfo>> verifyLegalPersonInfo(@FieldMap Map<String, String> params);
}
