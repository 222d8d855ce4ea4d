/*
 * Runs an SMS check for the current account: it loads the account's business info, requests an SMS
 * code and verifies the code the user enters, then reports each outcome to the view. Each request
 * comes from the ManagerApiService singleton, runs on the io scheduler and delivers results on the
 * Android main thread. Every success and error callback hides the loading view. Each Subscription
 * goes into one CompositeSubscription, so pending callbacks are dropped once onDestroy clears it.
 * A failed SMS send is passed to VerifyTransform, which can start a second send that does not show
 * the loading view.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.customer.find.byaccount.FindCustomerAcctByAcctPresenter;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyForgotVerifySmsPresenter extends FindCustomerAcctByAcctPresenter implements IModifyForgotVerifySmsPresenter {

    /**
     * Kept with its own interface type, next to the reference passed to super, because the send
     * and verify callbacks called here belong to that interface.
     */
    private final IModifyForgotVerifySmsView view;

    /**
     * Owns every request this presenter starts. clear() in onDestroy unsubscribes them and, unlike
     * unsubscribe(), still lets the composite accept new ones.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ModifyForgotVerifySmsPresenter(IModifyForgotVerifySmsView view) {
        super(view);
        this.view = view;
    }

    @Override
    public void onPause() {
    }

    private void onAccountInfoLoaded(EPassportApiResponse<BizAccountInfo> response) {
        view.hideLoading();
        BizAccountInfo bizAccountInfo = response.getData();
        view.showBizInfo(bizAccountInfo.getBizAccount());
    }

    private void onAccountInfoError(Throwable throwable) {
        view.hideLoading();
        view.onCheckPhoneError(throwable);
    }

    // Lets VerifyTransform handle the error; a passed verification sends the SMS again without the loading view.
    private Observable<EPassportApiResponse<NormalResponse>> recoverSendSmsError(Map<String, String> params, Throwable throwable) {
        view.hideLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, params, verifyParams -> resendSms(params, verifyParams));
    }

    private void onSendSmsSuccess(EPassportApiResponse<NormalResponse> response) {
        view.hideLoading();
        view.onSendCodeSuccess();
    }

    private void onSendSmsError(Throwable throwable) {
        view.hideLoading();
        view.onSendCodeError(throwable);
    }

    private void onVerifySmsSuccess(EPassportApiResponse<NormalResponse> response) {
        view.hideLoading();
        view.onVerifySuccess();
    }

    private void onVerifySmsError(Throwable throwable) {
        view.hideLoading();
        view.onBizInfoError(throwable);
    }

    /**
     * popToast only decides whether loading is shown when the subscription starts. sendSmsCode
     * passes true. resendSms passes false because its retry comes after a verification step, and
     * recoverSendSmsError has already hidden loading by then.
     */
    private void sendSms(Map<String, String> params, boolean popToast) {
        // onErrorResumeNext comes after observeOn, so recoverSendSmsError runs on the main thread,
        // where it can use the view and the activity. doOnSubscribe sits below subscribeOn, so
        // loading is shown on the calling thread as the subscription starts.
        Subscription subscription = ManagerApiService.getInstance()
                .findPasswordSendSms(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(throwable -> recoverSendSmsError(params, throwable))
                .doOnSubscribe(() -> showLoadingIfNeeded(popToast))
                .subscribe(response -> onSendSmsSuccess(response),
                        throwable -> onSendSmsError(throwable));
        subscriptions.add(subscription);
    }

    private void showLoadingIfNeeded(boolean popToast) {
        if (popToast) {
            view.showLoading();
        }
    }

    /**
     * Has no error recovery, unlike sendSms, so any error goes straight to onVerifySmsError. It
     * starts no loading view of its own, but both callbacks still hide it.
     */
    private void verifySms(Map<String, String> params) {
        Subscription subscription = ManagerApiService.getInstance()
                .findPasswordVerifySms(params).subscribeOn(Schedulers.io())
                .compose(RxTransformer.responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> onVerifySmsSuccess(response),
                        throwable -> onVerifySmsError(throwable));
        subscriptions.add(subscription);
    }

    @Override
    public void fetchBizInfo() {
        // Sends the SDK's current token as the single accessToken form field. getBizAccount() on
        // the returned data is what the view shows.
        Subscription subscription = ManagerApiService.getInstance()
                .getCurrentAccountInfo(EPassportSdkManager.getToken())
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(response -> onAccountInfoLoaded(response),
                        throwable -> onAccountInfoError(throwable));
        subscriptions.add(subscription);
    }

    @Override
    public void verifySmsCode(int partKey, String code, String smsCode) {
        // partType is read from the shared ParamsManager params, and this method always sends
        // partKey as the string "0".
        Map<String, String> params = new HashMap<>();
        params.put("login", EPassportSdkManager.getLogin());
        params.put("smsCode", smsCode);
        params.put("partType", String.valueOf(ParamsManager.INSTANCE.getParams().getPartType()));
        params.put("partKey", "0");
        verifySms(params);
    }

    @Override
    public void sendSmsCode(int type, String code) {
        // Builds the same partType, partKey and login fields that verifySmsCode sends, without
        // smsCode, and asks sendSms to show loading.
        HashMap<String, String> params = new HashMap<>();
        params.put("partType", String.valueOf(ParamsManager.INSTANCE.getParams().getPartType()));
        params.put("partKey", "0");
        params.put("login", EPassportSdkManager.getLogin());
        sendSms(params, true);
    }

    private void resendSms(Map<String, String> params, Map<String, String> verifyParams) {
        sendSms(params, false);
    }

    @Override
    public void showLoading(boolean refresh) {
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
    }
}
