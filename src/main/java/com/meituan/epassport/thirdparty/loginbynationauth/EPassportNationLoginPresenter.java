/*
 * Drives a login through national identity authorization. startNationAuth asks the server for
 * authorization under the "CT_DID_APP" category; depending on the reply, the view is told to start
 * directly, or a verification step runs first and reports its request and response codes to the
 * view. startNationLogin sends those codes to the login endpoint through loginByTc, whose errors
 * pass first through a verification fallback and then an SSO fallback. Either fallback can reissue
 * the login with the same parameters. A successful login is saved as the current token, and a 1201
 * failure stores a ticket that getNationAuthCode later returns.
 */
package com.meituan.epassport.thirdparty.loginbynationauth;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.sso.SSOTransform;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginPresenter;
import com.meituan.epassport.base.thirdparty.nationcertificate.IEPassportNationLoginView;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.thirdparty.CallYodaManagerHelper;
import com.meituan.epassport.thirdparty.network.ThirdPartyApiService;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 国家级认证登录Presenter
 */
public class EPassportNationLoginPresenter implements IEPassportNationLoginPresenter {
    private static final String TAG = "EPassportNationLoginPresenter";
    private final IEPassportNationLoginView view;
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Null until a login fails with code 1201; each such failure overwrites it.
     */
    private String ticket;

    public EPassportNationLoginPresenter(IEPassportNationLoginView view) {
        this.view = Objects.requireNonNull(view, "IEPassportLoginView is null");
    }

    @Override
    public void startNationLogin(String account, String requestCode, String responseCode) {
        Map<String, String> data = new HashMap<>();
        data.put("requestCode", requestCode);
        data.put("responseCode", responseCode);
        data.put("appid", String.valueOf(ParamsManager.INSTANCE.getParams().getAppId()));
        data.put("orgId", ParamsManager.INSTANCE.getParams().getOrgId());
        // The account argument is sent as the third-party category.
        data.put("thirdCategory", account);

        loginByTc(data);
    }

    /**
     * Hands loginByTc to VerifyTransform as the retry action, so a completed verification can
     * resend the same parameter map.
     */
    private Observable<EPassportApiResponse<TokenBaseModel>> fallbackVerify(Map<String, String> map, Throwable throwable) {
        this.view.showLoading();
        return VerifyTransform.transformError(this.view.getFragmentActivity(),
                throwable, map, this::loginByTc);
    }

    /**
     * Same pattern for single sign-on: loginByTc with the same map is the retry action.
     */
    private Observable<EPassportApiResponse<TokenBaseModel>> fallbackSso(Map<String, String> map, Throwable throwable) {
        this.view.showLoading();
        return SSOTransform.handleSsoRequired(this.view.getFragmentActivity(), throwable, map, this::loginByTc);
    }

    private void onLoginSuccess(EPassportApiResponse res) {
        LogUtils.e(TAG, "nationLogin success");
        this.view.showLoading();

        // 请求成功
        EPassportPersistUtil.saveTokenBaseModel((TokenBaseModel) res.getData());
        // The view receives the model read back from storage after saving, not the response object
        // itself.
        this.view.onNationSuccess(EPassportPersistUtil.getCurrentTokenModel());
    }

    private void onLoginError(Throwable throwable) {
        this.view.showLoading();
        if (throwable instanceof ServerException) {
            // 1201 is the only code here that records a ticket and reports a bind status to the
            // view.
            if (((ServerException) throwable).code == 1201) {
                ticket = ((ServerException) throwable).getModel().getTicket();

                this.view.onNationBindStatus(ticket, true);
            }
        }

        // onNationFailure runs for every error, including a 1201 error after onNationBindStatus.
        if (view != null) {
            view.onNationFailure(throwable);
        }
    }


    @Override
    public void startNationAuth() {
        this.view.hideLoading();
        Map<String, String> data = new HashMap<>();
        data.put("appid", String.valueOf(ParamsManager.INSTANCE.getParams().getAppId()));
        data.put("orgId", ParamsManager.INSTANCE.getParams().getOrgId());
        data.put("thirdCategory", "CT_DID_APP");
        subscriptions.add(ThirdPartyApiService.getInstance().getYodaAuthorize(data)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onYodaAuthResponse,
                        this::onYodaAuthError
                ));

    }

    private void onYodaAuthResponse(EPassportApiResponse response) {
        this.view.showLoading();
        // No data, or data without a verification request, lets the view start the national login
        // directly.
        if (response.getData() == null) {
            this.view.onNationStart();
        } else {
            if (((NormalResponse) response.getData()).getNeedVerity() != null) {
                String verifyRequestCode = ((NormalResponse) response.getData()).getNeedVerity().getVerifyRequestCode();
                // The verification outcome is routed to the view: success hands it the request and
                // response codes, and failure falls back to onNationStart.
                CallYodaManagerHelper.getInstance().verify(this.view, verifyRequestCode, new CallYodaManagerHelper.onYodaAuth() {
                    @Override
                    public void onSuccess(String requestCode, String responseCode) {
                        EPassportNationLoginPresenter.this.view.onNationAuthResult(requestCode, responseCode);
                    }

                    @Override
                    public void onFailure(String code, String message) {
                        EPassportNationLoginPresenter.this.view.onNationStart();
                    }
                });
            } else {
                this.view.onNationStart();
            }
        }
    }

    /**
     * A failed authorization request does not surface the error; the view is simply told to start.
     */
    private void onYodaAuthError(Throwable throwable) {
        this.view.showLoading();
        if (view != null) {
            view.onNationStart();
        }
    }

    private void loginByTc(Map<String, String> data) {
        LogUtils.e(TAG, "nationLogin");
        this.view.hideLoading();
        // The mapped token result is delivered on the main thread. Any error first reaches
        // fallbackVerify; an error from the observable it returns then reaches fallbackSso, and
        // errors from that one end in onLoginError.
        subscriptions.add(ThirdPartyApiService.getInstance().loginByTC(data)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .map(TokenMapper.responseMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> fallbackVerify(data, throwable))
                .onErrorResumeNext(throwable -> fallbackSso(data, throwable))
                .subscribe(
                        this::onLoginSuccess,
                        this::onLoginError
                ));
    }

    @Override
    public String getNationAuthCode() {
        return ticket;
    }

    @Override
    public void showLoading(boolean currentStatus) {
    }

    @Override
    public void onDestroy() {
        // Unsubscribes pending authorization and login requests so their callbacks stop reaching
        // the view.
        subscriptions.clear();
    }

    @Override
    public void onPause() {

    }
}
