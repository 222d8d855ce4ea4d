/*
 * Singleton facade over IEpassportBaseApi: each method fetches the Retrofit-generated service from
 * EpassportApiManager and wraps the returned Observable with ObservableUtil.wrapObservable.
 * Fetching the service per call, rather than once, means every request also reapplies the
 * manager's NV network setting. Callers choose their own schedulers; GetBgSourcesRequest, for
 * example, subscribes on io and observes on the main thread.
 */
package com.meituan.epassport.base.network;

import com.meituan.epassport.base.login.model.LogoutResult;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NoSecretDataModel;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.RefreshToken;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.ObservableUtil;

import java.util.Map;

import rx.Observable;

public class EpassportBaseApiService implements IEpassportBaseApi {

    /**
     * volatile lets the double-checked lock in getInstance publish the finished instance to other
     * threads.
     */
    private static volatile EpassportBaseApiService instance;

    public static EpassportBaseApiService getInstance() {
        if (instance == null) {
            synchronized (EpassportBaseApiService.class) {
                if (instance == null) {
                    instance = new EpassportBaseApiService();
                    // Logged only once, inside the lock, when the singleton is first created.
                    LogUtils.e("EpassportBaseApiService", "sdk version name:7.22.2");
                }
            }
        }
        return instance;
    }

    /**
     * Private so that getInstance is the only way to obtain the service.
     */
    private EpassportBaseApiService() {

    }

    private IEpassportBaseApi getApi() {
        // Called per request instead of cached here; the manager returns its cached service object
        // and updates the call factory's NV flag each time.
        return EpassportApiManager.getInstance().getService(IEpassportBaseApi.class);
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountLogin(Map<String, String> params) {
        // Login and sign-up responses arrive as EPassportApiResponse<TokenBaseModel>; each method
        // forwards its params map unchanged.
        return ObservableUtil.wrapObservable(getApi().accountLogin(params));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> accountSignUp(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getApi().accountSignUp(params));
    }

    @Override
    public Observable<EPassportApiResponse<TokenBaseModel>> getBgSources(String token) {
        // Passes the token string straight through; GetBgSourcesRequest supplies
        // EPassportSdkManager.getToken().
        return ObservableUtil.wrapObservable(getApi().getBgSources(token));
    }

    @Override
    public Observable<EPassportApiResponse<LogoutResult>> logout(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getApi().logout(params));
    }

    @Override
    public Observable<EPassportApiResponse<MobileSwitchResponse>> mobileLogin(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getApi().mobileLogin(params));
    }

    @Override
    public Observable<EPassportApiResponse<NoSecretDataModel>> noSecretLoginAccountInfo(String token) {
        return ObservableUtil.wrapObservable(getApi().noSecretLoginAccountInfo(token));
    }

    @Override
    public Observable<EPassportApiResponse<RefreshToken>> refreshToken(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getApi().refreshToken(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginSmsCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getApi().sendLoginSmsCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendLoginVoiceCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getApi().sendLoginVoiceCode(params));
    }

    @Override
    public Observable<EPassportApiResponse<NormalResponse>> sendSignUpSmsCode(Map<String, String> params) {
        return ObservableUtil.wrapObservable(getApi().sendSignUpSmsCode(params));
    }

}
