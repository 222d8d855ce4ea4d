/*
 * Sends the add-account login request and turns its outcome into view callbacks. login packs the
 * two credentials into a parameter map. doLogin runs the request on the io scheduler and lets the
 * verification flow retry a failure by calling doLogin again with the same map. It then saves the
 * returned token on the io scheduler and delivers the result on the main thread. Every request's
 * subscription is kept in one CompositeSubscription, which onDestroy clears.
 */
package com.meituan.epassport.manage.addaccount;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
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

public class EPassportAddAccountPresenter implements IEPassportAddAccountPresenter {
    private CompositeSubscription subscriptions;
    private IEPassportAddAccountView view;

    public EPassportAddAccountPresenter(IEPassportAddAccountView view) {
        subscriptions = new CompositeSubscription();
        this.view = view;
    }

    /**
     * Runs on the main thread because of the observeOn before onErrorResumeNext. VerifyTransform
     * receives the host activity, the failed params and doLogin as the retry action, and the
     * stream continues with whatever Observable it returns.
     */
    private Observable<EPassportApiResponse<TokenBaseModel>> resumeAfterLoginError(Map<String, String> params, Throwable throwable) {
        view.showLoading();
        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, params, this::doLogin);
    }

    /**
     * Saves the token data as a related-account token as a side effect and always returns true, so
     * the filter lets every response through.
     */
    private static Boolean persistTokenFromResponse(EPassportApiResponse<TokenBaseModel> tokenInfo) {
        EPassportPersistUtil.saveRelatedAccountToken(tokenInfo.getData());
        return true;
    }

    private void doLogin(Map<String, String> params) {
        // Each call adds a new subscription, so a retry started by the verification flow is
        // tracked and cancelled with the rest.
        subscriptions.add(EpassportBaseApiService.getInstance().accountLogin(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                // resume data stream when login fail
                .onErrorResumeNext((throwable) -> resumeAfterLoginError(params, throwable))
                .observeOn(Schedulers.io())
                .map(TokenMapper.responseMapper())
                .filter(tokenInfo -> persistTokenFromResponse(tokenInfo))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(
                        new AbstractSubscriber<EPassportApiResponse<TokenBaseModel>>() {
                            @Override
                            public void onNext(EPassportApiResponse<TokenBaseModel> tokenModel) {
                                view.showLoading();
                                view.onAddAccountSuccess(tokenModel.getData());
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                view.showLoading();
                                view.onAddAccountError(throwable);
                            }
                        }
                )));
    }

    @Override
    public void login(String account, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("login", account);
        params.put("password", password);
        doLogin(params);
    }

    @Override
    public void showLoading(boolean showLoading) {
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes every pending request but, unlike unsubscribe(), leaves the
        // composite usable.
        subscriptions.clear();
    }
}
