/*
 * Forwards third-party account calls to the IThirdPartyApi service: scan confirmation and QR scan,
 * binding and unbinding for WeChat and nation auth, Apple unbinding, bind info, Yoda authorize,
 * and logins by WX or TC. Each method hands its arguments through as given, with no checks,
 * defaults or caching of results. Every call returns at once with a wrapped observable, so the
 * request itself happens only when a caller subscribes, on whatever schedulers that caller
 * chooses.
 */
package com.meituan.epassport.thirdparty.network;

import com.meituan.epassport.base.network.EpassportApiManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.ObservableUtil;
import com.meituan.epassport.thirdparty.bindthirdinfo.ThirdBindInfo;
import com.meituan.epassport.thirdparty.model.ScanLoginResult;

import java.util.Map;

import rx.Observable;

/**
 * Process-wide singleton. Each call goes to the IThirdPartyApi service from the shared api
 * manager, wrapped by ObservableUtil.wrapObservable.
 */
public class ThirdPartyApiService implements IThirdPartyApi {
    /**
     * Volatile so the double-checked locking in getInstance never lets another thread see the
     * instance before it is fully built.
     */
    private static volatile ThirdPartyApiService instance;

    /**
     * The first caller creates the instance under the class lock and logs once; later calls find
     * it set and skip the lock.
     */
    public static ThirdPartyApiService getInstance() {
        if (instance == null) {
            synchronized (ThirdPartyApiService.class) {
                if (instance == null) {
                    instance = new ThirdPartyApiService();
                    LogUtils.e("ThirdPartyApiService", "sdk version name:7.21.1");
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private ThirdPartyApiService() {
    }

    /**
     * Looked up from the shared api manager on every call; this class keeps no reference to the
     * service.
     */
    private IThirdPartyApi getApi() {
        return EpassportApiManager.getInstance().getService(IThirdPartyApi.class);
    }

    /**
     * All ten arguments go through unchanged and in the same order; the two ints and the string
     * fields are not checked here.
     */
    @Override
    public Observable<EPassportApiResponse<ScanLoginResult>> appScanConfirmLogin(String callBackCloseUrl, int authType, String state, String uniqueId, String scanReferrer, int sdkSource, String bizSource, String settingsJson, String channelSource, String providerType) {
        return ObservableUtil.wrapObservable(getApi().appScanConfirmLogin(callBackCloseUrl, authType, state, uniqueId, scanReferrer, sdkSource, bizSource, settingsJson, channelSource, providerType));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> bindNationAuth(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().bindNationAuth(param));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> bindWX(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().bindWX(param));
    }

    @Override
    public Observable<EPassportApiResponse<ThirdBindInfo>> getBindInfo(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().getBindInfo(param));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> getYodaAuthorize(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().getYodaAuthorize(param));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> loginBindNationAuth(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().loginBindNationAuth(param));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> loginByTC(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().loginByTC(param));
    }

    /**
     * Used by the WeChat login presenter with a map of code, appid and thirdCategory; the map is
     * passed on as given.
     */
    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> loginByWX(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().loginByWX(param));
    }

    /**
     * Takes five arguments, without authType and the source and settings fields that
     * appScanConfirmLogin sends.
     */
    @Override
    public Observable<EPassportApiResponse<ScanLoginResult>> qrCodeScan(String callBackCloseUrl, String state, String uniqueId, String scanReferrer, int sdkSource) {
        return ObservableUtil.wrapObservable(getApi().qrCodeScan(callBackCloseUrl, state, uniqueId, scanReferrer, sdkSource));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> unBindApple(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().unBindApple(param));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> unBindNationAuth(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().unBindNationAuth(param));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> unBindWX(Map<String, String> param) {
        return ObservableUtil.wrapObservable(getApi().unBindWX(param));
    }
}
