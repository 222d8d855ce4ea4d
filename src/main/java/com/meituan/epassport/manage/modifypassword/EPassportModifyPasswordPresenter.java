/*
 * Sends a password change request to the manager API and reports the result to the view. The
 * constructor records whether the stored account already has a saved password; after a successful
 * change, that saved password is replaced by the new one. Each request is added to a composite
 * subscription that onDestroy cancels.
 */
package com.meituan.epassport.manage.modifypassword;

import android.text.TextUtils;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.datastore.HistoryAccountInfo;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportModifyPasswordPresenter implements IEPassportModifyPasswordPresenter {

    private final IEPassportModifyPasswordView view;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final IManagerApi managerApi;

    private final String accountName;
    private final boolean hasSavedPassword;

    public EPassportModifyPasswordPresenter(IEPassportModifyPasswordView view) {
        this(view, ManagerApiService.getInstance());
    }

    /**
     * Lets the API be supplied instead of the shared ManagerApiService instance.
     */
    public EPassportModifyPasswordPresenter(IEPassportModifyPasswordView view, IManagerApi managerApi) {
        this.view = view;
        accountName = EPassportPersistUtil.getName();
        HistoryAccountInfo info = EPassportPersistUtil.getHistoryAccount(accountName);
        // True only when a history entry exists for accountName with a non-empty password; for
        // example, no entry, or an entry with an empty password, gives false. It is read once, at
        // construction.
        hasSavedPassword = !TextUtils.isEmpty(info == null || TextUtils.isEmpty(info.getPassword()) ? "" : info.getPassword());
        this.managerApi = managerApi;
    }

    @Override
    public void resetPassword(String oldPassword, final String newPassword) {
        Map<String, String> map = new HashMap<>();
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);
        // The call runs on the io scheduler and its callbacks run on the main thread, so the view
        // methods below touch the UI from the right thread; doOnSubscribe signals the view as the
        // request begins.
        subscriptions.add(managerApi.resetPassword(map)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(final EPassportApiResponse<NormalResponse> modifyPasswordResponse) {
                        view.showLoading();
                        // Only an account that already had a saved password gets the new one
                        // stored, so accounts without one stay without one.
                        if (hasSavedPassword) {
                            EPassportPersistUtil.saveHistoryAccount(accountName, newPassword);
                        }
                        view.onChangePasswordSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Both outcomes end the loading state before reporting to the view.
                        view.showLoading();
                        view.showError(e);
                    }
                })));
    }

    @Override
    public void showLoading(boolean hidden) {

    }

    @Override
    public void onDestroy() {
        // Cancels every request added in resetPassword.
        subscriptions.unsubscribe();
    }

    @Override
    public void onPause() {

    }
}
