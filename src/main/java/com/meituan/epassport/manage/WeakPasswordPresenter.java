/*
 * Sends the old and new passwords to ManagerApiService.resetPassword and reports the outcome to
 * the owning view. The request runs on the IO scheduler with results delivered on the main thread.
 * The progress indicator is shown on subscribe and hidden by either callback. Every callback first
 * checks isReady, so results that arrive after the owner's activity is gone are dropped. onDestroy
 * clears the owner, and start unsubscribes pending requests.
 */
package com.meituan.epassport.manage;

import android.app.Activity;

import com.meituan.epassport.base.ControllerPresenter;
import com.meituan.epassport.base.ViewControllerOwner;
import com.meituan.epassport.base.extra.Utils;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class WeakPasswordPresenter implements ControllerPresenter {

    private ViewControllerOwner<EPassportApiResponse<NormalResponse>> owner;

    /**
     * Collects request subscriptions so start can cancel them together.
     * CompositeSubscription.clear unsubscribes them and leaves the container usable for later
     * requests.
     */
    private CompositeSubscription subscriptions;

    public WeakPasswordPresenter(ViewControllerOwner<EPassportApiResponse<NormalResponse>> owner) {
        this.owner = owner;
        subscriptions = new CompositeSubscription();
    }

    private void onResponse(EPassportApiResponse response) {
        if (!isReady()) {
            return;
        }
        owner.hideProgress();
        owner.onDataLoaded(response);
    }

    /**
     * Any thrown error is reported as a network problem. The owner's onDataLoaded and showError
     * are not called on this path.
     */
    private void onFailure(Throwable throwable) {
        if (!isReady()) {
            return;
        }
        owner.hideProgress();
        Activity activity = owner.getActivity();
        ToastUtil.showToastSafely(activity, activity.getString(R.string.epassport_network_unavailable_please_check));
    }

    /**
     * The map keys "oldPassword" and "newPassword" are the request fields sent to resetPassword.
     */
    public void resetPassword2(String oldPassword, String newPassword) {
        HashMap<String, String> map = new HashMap<>();
        map.put("oldPassword", oldPassword);
        map.put("newPassword", newPassword);
        Subscription subscription = ManagerApiService.getInstance().resetPassword(map)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(this::showLoading)
                .subscribe(
                        this::onResponse,
                        this::onFailure
                );
        subscriptions.add(subscription);
    }

    @Override
    public void start() {
        subscriptions.clear();
        owner.hideProgress();
    }

    private void showLoading() {
        owner.showProgress();
    }

    @Override
    public void onDestroy() {
        owner = null;
    }

    @Override
    public boolean isReady() {
        return Utils.isActivityAlive(owner);
    }
}
