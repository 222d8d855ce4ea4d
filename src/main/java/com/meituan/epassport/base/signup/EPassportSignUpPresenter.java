/*
 * Runs the sign-up and SMS code requests for an IEPassportSignUpView. Each request builds a string
 * parameter map, shows loading, and subscribes to the API call on the io scheduler, with results
 * delivered on the main thread. On error, the flow passes through VerifyTransform, which may
 * return a retry of the same request with the same map. A successful sign-up stores the returned
 * token model before telling the view. All subscriptions go into one CompositeSubscription that
 * onDestroy clears.
 */
package com.meituan.epassport.base.signup;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.IEpassportBaseApi;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.rx.TokenMapper;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportSignUpPresenter implements IEPassportSignUpPresenter {

    /**
     * Holds every in-flight request and is cleared in onDestroy.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final IEpassportBaseApi api;
    private final IEPassportSignUpView view;

    public EPassportSignUpPresenter(IEPassportSignUpView view) {
        this(view, EpassportBaseApiService.getInstance());
    }

    /**
     * Accepts any API implementation; the one-argument constructor uses the shared service
     * instance.
     */
    public EPassportSignUpPresenter(IEPassportSignUpView view, IEpassportBaseApi api) {
        this.view = view;
        this.api = api;
    }

    /**
     * The default verify type is SMS and the channel is empty. For example, signUp(86, p, c) sends
     * interCode "86", verifyType "SMS" and extChannel "".
     */
    @Override
    public void signUp(int interCode, String mobile, String code) {
        signUpWithVerifyType(interCode, mobile, code, "SMS");
    }

    @Override
    public void signUpWithVerifyType(int interCode, String mobile, String code, String verifyType) {
        signUpWithChannel(interCode, mobile, code, verifyType, "");
    }

    @Override
    public void signUpWithChannel(int interCode, String mobile, String code, String verifyType, String extChannel) {
        Map<String, String> params = new HashMap<>();
        params.put("interCode", String.valueOf(interCode));
        params.put("mobile", mobile);
        params.put("smsCode", code);
        params.put("verifyType", verifyType);
        params.put("extChannel", extChannel);
        doRegister(params);
    }

    /**
     * Loading is hidden before VerifyTransform gets the error, since a retry calls doRegister,
     * which shows it again.
     */
    private Observable verifyAndRetryRegister(Map params, Throwable throwable) {
        view.hideLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, params, this::doRegister);
    }


    private Observable verifyAndRetrySendCaptcha(Map params, Throwable throwable) {
        view.hideLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, params, this::doSendCaptcha);
    }

    /**
     * The response transformer and TokenMapper run on the io thread and the callbacks on the main
     * thread. Errors from either step reach onErrorResumeNext.
     */
    private void doRegister(Map<String, String> params) {
        view.showLoading();
        subscriptions.add(api.accountSignUp(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .map(TokenMapper.responseMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext((Throwable throwable) -> verifyAndRetryRegister(params, throwable))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void onNext(EPassportApiResponse<TokenBaseModel> response) {
                        view.hideLoading();
                        // The token model is saved as a related account and as the current token
                        // before the view reacts.
                        EPassportPersistUtil.addRelatedAccount(response.getData());
                        EPassportPersistUtil.saveTokenBaseModel(response.getData());
                        view.onSignUpSuccess(response.getData());
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideLoading();
                        view.onSignUpError(throwable);
                    }
                })));
    }

    /**
     * Same flow as doRegister but without token mapping. Success calls onCaptchaSent and failure
     * calls onRequestError.
     */
    private void doSendCaptcha(Map<String, String> params) {
        view.showLoading();
        subscriptions.add(api.sendSignUpSmsCode(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext((Throwable throwable) -> verifyAndRetrySendCaptcha(params, throwable))
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> response) {
                        view.hideLoading();
                        view.onCaptchaSent();
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        view.hideLoading();
                        view.onRequestError(throwable);
                    }
                })));
    }

    /**
     * Unlike sign-up, only mobile and interCode are sent.
     */
    @Override
    public void sendCaptcha(int interCode, String mobile) {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("interCode", String.valueOf(interCode));
        doSendCaptcha(params);
    }

    @Override
    public void showLoading(boolean isShow) {

    }

    /**
     * Unsubscribes all pending requests so no callback reaches a destroyed view. clear keeps the
     * container usable for later adds.
     */
    @Override
    public void onDestroy() {
        subscriptions.clear();
    }

    @Override
    public void onPause() {

    }
}
