/*
 * Presenter for the login-log screen: it sends one paged request and forwards the result or error
 * to its view on the main thread. The view's hideLoading is called as a request starts and
 * showLoading when it finishes, whether it succeeds or fails. Every request subscription joins one
 * composite, which onDestroy clears so late responses do not reach a destroyed view.
 */
package com.meituan.epassport.manage.device.presenter;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceLogPresenter;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceLogView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportDeviceLogPresenter implements IEPassportDeviceLogPresenter {

    /**
     * Shared by all requests from this presenter; cleared in onDestroy.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final IEPassportDeviceLogView view;

    private final IManagerApi managerApi;

    /**
     * Uses the singleton API service; the two-argument constructor lets another IManagerApi be
     * passed in.
     */
    public EPassportDeviceLogPresenter(IEPassportDeviceLogView view) {
        this(view, ManagerApiService.getInstance());
    }

    public EPassportDeviceLogPresenter(IEPassportDeviceLogView view, IManagerApi managerApi) {
        this.view = view;
        this.managerApi = managerApi;
    }

    @Override
    public void loadLoginLogs(String accessToken, long loginTimestamp, int pageSize) {
        // Request keys must match the names the API expects; loginTimestamp 0 asks for the first
        // page, and a later value comes from the last entry of the previous page.
        final Map<String, Object> param = new HashMap<>();
        param.put("accessToken", accessToken);
        param.put("loginTimestamp", loginTimestamp);
        param.put("pageSize", pageSize);

        view.hideLoading();
        // Network work runs on the io scheduler and callbacks are moved to the main thread, so the
        // view methods below touch UI safely.
        subscriptions.add(managerApi.getLoginLog(param)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<DeviceLogInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<DeviceLogInfo> deviceLogInfOEPassportApiResponse) {
                        view.showLoading();
                        // With null data the view is not told about success, so its refresh and
                        // load indicators stay as they were.
                        if (deviceLogInfOEPassportApiResponse.getData() != null) {
                            view.showLoginLogs(deviceLogInfOEPassportApiResponse.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        // The outer-class reference names the same view field as the plain view
                        // call above.
                        EPassportDeviceLogPresenter.this.view.showLoadError(e);
                    }
                })));
    }

    @Override
    public void showLoading(boolean isHidden) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes every pending request but leaves the composite usable for requests
        // added later.
        subscriptions.clear();
    }
}
