/*
 * Sends a contact-name change and updates the locally stored name only after the request succeeds.
 * The view's progress is turned on before the call and off in both callbacks. The request runs on
 * the io scheduler, and results arrive on the main thread.
 */
package com.meituan.epassport.manage.modifyname;

import com.meituan.epassport.base.datastore.EPassportPersistUtil;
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

public class EPassportModifyNamePresenter implements IEPassportModifyNamePresenter {
    /**
     * Holds every running request so onDestroy can cancel them together.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final IEPassportModifyNameView view;
    private final IManagerApi api;

    public EPassportModifyNamePresenter(IEPassportModifyNameView view) {
        this(view, ManagerApiService.getInstance());
    }

    public EPassportModifyNamePresenter(IEPassportModifyNameView view, IManagerApi api) {
        this.view = view;
        this.api = api;
    }

    @Override
    public void showLoading(boolean isHidden) {

    }

    @Override
    public void onDestroy() {
        // clear cancels in-flight requests but, unlike unsubscribe, leaves the composite usable
        // for later additions.
        this.subscriptions.clear();
    }

    @Override
    public void onPause() {

    }

    @Override
    public void modifyName(final String name) {
        Map<String, String> nameMap = new HashMap<>();
        // The request body is a single entry keyed "name".
        nameMap.put("name", name);
        view.hideLoading();
        subscriptions.add(
                api.modifyName(nameMap)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new SelfSafeSubscriber<EPassportApiResponse<NormalResponse>>(
                                new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                                    @Override
                                    public void onNext(EPassportApiResponse<NormalResponse> objectResponse) {
                                        view.showLoading();
                                        // Persisted on the main thread before onNameModified, so
                                        // the stored name already matches when the view or the
                                        // success hook acts; on error it stays unchanged.
                                        EPassportPersistUtil.setName(name);
                                        view.onNameModified();
                                    }

                                    @Override
                                    public void onError(Throwable throwable) {
                                        view.showLoading();
                                        view.showModifyError(throwable);
                                    }
                                }))
        );
    }

}
