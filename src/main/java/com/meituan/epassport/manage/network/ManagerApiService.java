/*
 * Gives callers one shared, lazily created object through which every manager network endpoint is
 * called. Each endpoint method looks up the IManagerApi service from EpassportApiManager at the
 * moment of the call. It then invokes the method of the same name with the caller's argument
 * unchanged and hands the returned Observable to ObservableUtil.wrapObservable. The only state
 * kept is the singleton reference, so calls may come in any order and from any thread, and nothing
 * here depends on an earlier call having run.
 */
package com.meituan.epassport.manage.network;

import com.meituan.epassport.base.network.EpassportApiManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.ObservableUtil;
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

import java.util.Map;

import rx.Observable;

/**
 * Implements IManagerApi by forwarding every call to the IManagerApi service that
 * EpassportApiManager provides, passing each result through ObservableUtil.wrapObservable. Callers therefore
 * get the same signatures whether they hold this class or the raw service, plus whatever the
 * wrapper adds, applied the same way to every endpoint.
 */
public class ManagerApiService implements IManagerApi {
    /**
     * Marked volatile because getInstance reads it outside the lock; under the Java memory model
     * this ensures a thread that sees a non-null value also sees a fully constructed object, which
     * double-checked locking depends on.
     */
    private volatile static ManagerApiService instance;

    /**
     * Double-checked locking: the outer null test lets every call after creation return without
     * taking the class lock. The inner test stops a second creation. For example, if threads A and
     * B both see null, A enters the block first and creates the instance. B then enters, finds it
     * non-null and returns A's object, so both end up holding the same instance.
     */
    public static ManagerApiService getInstance() {
        if (instance == null) {
            synchronized (ManagerApiService.class) {
                if (instance == null) {
                    instance = new ManagerApiService();
                    // Sits inside the inner branch, so the line is logged only when the instance
                    // is actually created, not on every getInstance call; nothing shown here ever
                    // resets instance, so that happens once per loaded class.
                    LogUtils.e("ManagerApiService", "sdk version name:7.18.16");
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only place an instance can be made, which keeps the
     * singleton guarantee intact.
     */
    private ManagerApiService() {
    }

    /**
     * Not cached in a field: each endpoint call asks EpassportApiManager again, so every request
     * uses whatever service object the manager returns at that moment rather than one captured
     * when this singleton was built.
     */
    private IManagerApi getManagerApi() {
        return EpassportApiManager.getInstance().getService(IManagerApi.class);
    }

    @Override
    public Observable<EPassportApiResponse<CheckPhoneInfo>> checkPhone(Map<String, String> params) {
        // Every endpoint below follows this shape: the argument goes through untouched and the
        // wrapped Observable is returned. This class adds no validation, retry, threading or error
        // handling of its own; any of that comes from wrapObservable or from the caller that
        // subscribes.
        return ObservableUtil.wrapObservable(getManagerApi().checkPhone(params));
    }

    @Override
    public Observable<EPassportApiResponse<AccInfo>> findAccAndPasswordGetAccountList(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().findAccAndPasswordGetAccountList(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordResetPassword(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().findAccAndPasswordResetPassword(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findAccAndPasswordSendSms(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().findAccAndPasswordSendSms(params));
    }

    @Override
    public Observable<EPassportApiResponse<PhoneInfo>> findPasswordGetMaskMobile(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().findPasswordGetMaskMobile(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordResetPassword(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().findPasswordResetPassword(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordSendSms(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().findPasswordSendSms(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> findPasswordVerifySms(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().findPasswordVerifySms(params));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(String type) {
        // A few endpoints take a single String instead of a parameter map; it is forwarded as-is,
        // so any null or empty handling is up to the underlying service.
        return ObservableUtil.wrapObservable(getManagerApi().getBgSources(type));
    }

    @Override
    public Observable<EPassportApiResponse<BizAccountInfo>> getCurrentAccountInfo(String type) {
        return ObservableUtil.wrapObservable(getManagerApi().getCurrentAccountInfo(type));
    }

    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfos(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().getCustomerAcctInfos(params));
    }

    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getCustomerAcctInfosByAcc(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().getCustomerAcctInfosByAcc(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> getELicense(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().getELicense(params));
    }

    @Override
    public Observable<EPassportApiResponse<CategoryInfo>> getFindCategory(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().getFindCategory(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> getFindVerify(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().getFindVerify(params));
    }

    @Override
    public Observable<EPassportApiResponse<LegalPersonInfo>> getLegalPersonInfo(String type) {
        return ObservableUtil.wrapObservable(getManagerApi().getLegalPersonInfo(type));
    }

    @Override
    public Observable<EPassportApiResponse<DeviceManageInfo>> getLoginDevice(Map<String, Object> params) {
        // Parameter maps typed Map<String, Object>, here and in getLoginLog, infoSubmit,
        // submitNewPhone and submitVerifiyInfo, let values be non-string objects. The other
        // endpoints accept only string values, so callers must match the map type each method
        // declares.
        return ObservableUtil.wrapObservable(getManagerApi().getLoginDevice(params));
    }

    @Override
    public Observable<EPassportApiResponse<DeviceLogInfo>> getLoginLog(Map<String, Object> params) {
        return ObservableUtil.wrapObservable(getManagerApi().getLoginLog(params));
    }

    @Override
    public Observable<EPassportApiResponse<QualificationTypesInfo>> getQualificationTypes(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().getQualificationTypes(params));
    }

    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> getRequestCode(Map<String, String> params) {
        // Returns CustomerAccountInfo rather than NormalResponse, so the caller gets account data
        // back from this request, not just a status.
        return ObservableUtil.wrapObservable(getManagerApi().getRequestCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<SubmitInfo>> infoSubmit(Map<String, Object> params) {
        return ObservableUtil.wrapObservable(getManagerApi().infoSubmit(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> logoutByDevice(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().logoutByDevice(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> mobileBind(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().mobileBind(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyAccountInfo(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().modifyAccountInfo(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> modifyName(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().modifyName(params));
    }

    @Override
    public Observable<EPassportApiResponse<BizAccountInfo>> queryAcctInfoByToken(Map<String, String> params) {
        // Shares the BizAccountInfo response type with getCurrentAccountInfo but takes a parameter
        // map instead of a single type string.
        return ObservableUtil.wrapObservable(getManagerApi().queryAcctInfoByToken(params));
    }

    @Override
    public Observable<EPassportApiResponse<RecognizeLicenseInfo>> recognizeLicense(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().recognizeLicense(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> resetLoginName(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().resetLoginName(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> resetPassword(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().resetPassword(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendBindSmsCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().sendBindSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendCustomerSmsCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().sendCustomerSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendEmailCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().sendEmailCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendNewMobileSmsCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().sendNewMobileSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendNewPhoneSmsCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().sendNewPhoneSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendOldEmailCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().sendOldEmailCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendOldMobileSmsCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().sendOldMobileSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> submitNewPhone(Map<String, Object> params) {
        return ObservableUtil.wrapObservable(getManagerApi().submitNewPhone(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> submitVerifiyInfo(Map<String, Object> params) {
        // Kept under the same name as the IManagerApi method it overrides; renaming it here alone
        // would break the @Override.
        return ObservableUtil.wrapObservable(getManagerApi().submitVerifiyInfo(params));
    }

    @Override
    public Observable<EPassportApiResponse<UploadFileInfo>> uploadFile(MultipartBody.Part part) {
        // The only endpoint that takes a multipart part rather than parameters; the part the
        // caller built is forwarded unchanged for the upload.
        return ObservableUtil.wrapObservable(getManagerApi().uploadFile(part));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyEmailCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().verifyEmailCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<LegalPersonResultInfo>> verifyLegalPersonInfo(Map<String, String> params) {
        // Returns LegalPersonResultInfo, a different model from the LegalPersonInfo that
        // getLegalPersonInfo returns.
        return ObservableUtil.wrapObservable(getManagerApi().verifyLegalPersonInfo(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyNewMobile(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().verifyNewMobile(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyOldEmailCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().verifyOldEmailCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> verifyOldMobile(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getManagerApi().verifyOldMobile(params));
    }

    @Override
    public Observable<EPassportApiResponse<CustomerAccountInfo>> verifyPassword(Map<String, String> params) {
        // Like getRequestCode, this returns CustomerAccountInfo, so a successful call carries
        // account data back to the caller.
        return ObservableUtil.wrapObservable(getManagerApi().verifyPassword(params));
    }
}
