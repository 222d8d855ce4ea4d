/*
 * Runs the two network calls behind the modify-account screen and keeps local storage in step with
 * a rename. loadAccountInfo fetches the current account with the session token and passes its biz
 * account to the view. resetLoginName posts the new login and, before the view hears of success,
 * rewrites the stored login, the history entry and the related-account entry. Each request turns
 * the view's progress on before sending and off in both callbacks; it runs on the io scheduler and
 * delivers on the main thread. All subscriptions go into one CompositeSubscription, which
 * onDestroy unsubscribes.
 */
package com.meituan.epassport.manage.modifyaccount;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.datastore.User;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.forgot.model.BizAccountInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifyAccountPresenter implements IEPassportModifyPresenter {

    private final CompositeSubscription subscriptions;
    private final IEPassportModifyAccountView view;
    /**
     * Read once at construction, before any rename. persistNewLogin needs it to find entries
     * stored under the old login, because it overwrites the stored login first.
     */
    private final String currentLogin;
    private final IManagerApi api;

    public EPassportModifyAccountPresenter(IEPassportModifyAccountView view) {
        this(view, ManagerApiService.getInstance());
    }

    /**
     * The api is injectable; the one-argument constructor uses the ManagerApiService singleton.
     */
    public EPassportModifyAccountPresenter(IEPassportModifyAccountView view, IManagerApi api) {
        this.subscriptions = new CompositeSubscription();
        this.view = view;
        this.currentLogin = EPassportPersistUtil.getLogin();
        this.api = api;
    }

    @Override
    public void showLoading(boolean isHidden) {

    }

    @Override
    public void onDestroy() {
        // Unlike clear, unsubscribe also makes the composite unsubscribe anything added later, so
        // no request started after this point delivers results.
        this.subscriptions.unsubscribe();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void loadAccountInfo() {
        view.hideLoading();
        subscriptions.add(
                api.getCurrentAccountInfo(EPassportSdkManager.getToken())
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SelfSafeSubscriber<EPassportApiResponse<BizAccountInfo>>(
                                new AbstractSubscriber<EPassportApiResponse<BizAccountInfo>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<BizAccountInfo> accountInfo) {
                                        view.showLoading();
                                        // Unwraps the response to its data and then to the biz
                                        // account that the view displays.
                                        view.showOriginAccount(accountInfo.getData().getBizAccount());
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        view.showLoading();
                                        view.showAccountInfoError(throwable);
                                    }
                                }))
        );
    }

    @Override
    public void resetLoginName(final String newLogin) {
        Map<String, String> loginMap = new HashMap<>();
        // The request body is a single entry keyed "newLogin".
        loginMap.put("newLogin", newLogin);
        view.hideLoading();
        // The filter sits after subscribeOn and before observeOn. So persistNewLogin runs on the
        // io thread, and local storage is updated before onNext reaches the main thread. It only
        // sees responses that come out of responseTransformer.
        subscriptions.add(
                api.resetLoginName(loginMap)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .filter(objectResponse -> persistNewLogin(newLogin, objectResponse))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SelfSafeSubscriber<EPassportApiResponse<NormalResponse>>(
                                new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<NormalResponse> objectResponse) {
                                        view.showLoading();
                                        view.onAccountModified();
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        view.showLoading();
                                        view.showModifyError(throwable);
                                    }
                                }))
        );
    }

    // Moves the locally stored history and related account entries over to the new login.
    private Boolean persistNewLogin(String newLogin, EPassportApiResponse<NormalResponse> objectResponse) {
        // The stored login is replaced first, and the old entries are then found through
        // currentLogin. For example, renaming a to b when a history entry exists for a removes
        // that entry and saves one for b with the same password.
        EPassportPersistUtil.setLogin(newLogin);
        HistoryAccountInfo history = EPassportPersistUtil.getHistoryAccount(currentLogin);
        if (history != null) {
            EPassportPersistUtil.removeHistoryAccount(currentLogin);
            EPassportPersistUtil.saveHistoryAccount(newLogin, history.getPassword());
        }
        // The entry is removed before saving so that no related account stays stored under the old
        // login; the same User object is then saved with only its login changed.
        User user = EPassportPersistUtil.getRelatedAccount(currentLogin);
        if (user != null) {
            EPassportPersistUtil.removeRelatedAccount(currentLogin);
            user.setLogin(newLogin);
            EPassportPersistUtil.saveRelatedAccount(user);
        }
        // Always true, so the filter never drops a response and success always reaches onNext.
        return true;
    }

}
