/*
 * Requests the recovery categories for one account and passes the result to its view. loadCategory
 * sends the account id as a map parameter and shows loading when the request is subscribed. It
 * hides loading on both success and failure, then passes on either the data or the error.
 */
package com.meituan.epassport.manage.customerv2.verification;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.customerv2.model.CategoryInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class FindAccountVerificationPresenter implements IFindAccountVerificationPresenter {
    private IFindAccountVerificationView view;
    /**
     * Collects the request subscriptions this presenter makes.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public FindAccountVerificationPresenter(IFindAccountVerificationView view) {
        this.view = view;
    }

    @Override
    public void loadCategory(String accountId) {
        final Map<String, String> params = new HashMap<>();
        params.put("accountId", accountId);

        // The request runs on the io scheduler and its callbacks run on the Android main thread,
        // so view methods are called on the UI thread. responseTransformer is applied before
        // delivery, and the subscriber is wrapped in SelfSafeSubscriber.
        subscriptions.add(ManagerApiService.getInstance()
                .getFindCategory(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<CategoryInfo>>() {

                    @Override
                    public void onNext(EPassportApiResponse<CategoryInfo> response) {
                        view.hideLoading();
                        // Null data is passed through unchanged; showCategoryInfo returns early on
                        // null.
                        view.onCategoryLoaded(response.getData());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.hideLoading();
                        view.onError(e);
                    }
                })));
    }

}
