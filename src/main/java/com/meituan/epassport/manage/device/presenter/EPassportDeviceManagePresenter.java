/*
 * Presenter for the device-management screen, covering two operations: loading a page of devices
 * and logging out one device by uuid. Both build a parameter map, call the manager API, run on the
 * io scheduler, deliver results on the main thread, and report to the view through separate
 * success and error methods. Each call wraps the view in hideLoading before and showLoading after.
 * All subscriptions share one composite, so onDestroy cancels any load or logout still in flight.
 */
package com.meituan.epassport.manage.device.presenter;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceManagePresenter;
import com.meituan.epassport.manage.device.contract.IEPassportDeviceManageView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;
import com.meituan.epassport.manage.network.IManagerApi;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportDeviceManagePresenter implements IEPassportDeviceManagePresenter {

    /**
     * Holds subscriptions from both loadDevices and logoutDevice.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();

    private final IEPassportDeviceManageView view;

    private final IManagerApi managerApi;

    /**
     * Defaults to the singleton API service; the other constructor accepts any IManagerApi.
     */
    public EPassportDeviceManagePresenter(IEPassportDeviceManageView view) {
        this(view, ManagerApiService.getInstance());
    }

    public EPassportDeviceManagePresenter(IEPassportDeviceManageView view, IManagerApi managerApi) {
        this.view = view;
        this.managerApi = managerApi;
    }

    @Override
    public void loadDevices(String accessToken, long loginTimestamp, int pageSize) {
        // loginTimestamp and pageSize go in as numbers, so this map holds Object values, unlike
        // the string-only logout map.
        final Map<String, Object> param = new HashMap<>();
        param.put("accessToken", accessToken);
        param.put("loginTimestamp", loginTimestamp);
        param.put("pageSize", pageSize);

        view.hideLoading();
        subscriptions.add(managerApi.getLoginDevice(param)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<DeviceManageInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<DeviceManageInfo> deviceManageInfoEPassportApiResponse) {
                        view.showLoading();
                        // Null data skips showDevices, leaving the view with no success or error
                        // callback for this load.
                        if (deviceManageInfoEPassportApiResponse.getData() != null) {
                            view.showDevices(deviceManageInfoEPassportApiResponse.getData());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        EPassportDeviceManagePresenter.this.view.showLoadError(e);
                    }
                })));
    }

    @Override
    public void logoutDevice(String accessToken, String uuid) {
        // Only the device uuid and the token are sent; which device to sign out is chosen entirely
        // by uuid.
        final Map<String, String> param = new HashMap<>();
        param.put("uuid", uuid);
        param.put("accessToken", accessToken);

        view.hideLoading();
        subscriptions.add(managerApi.logoutByDevice(param)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber(new AbstractSubscriber<EPassportApiResponse<NormalResponse>>() {
                    @Override
                    public void onNext(EPassportApiResponse<NormalResponse> normalResponseEPassportApiResponse) {
                        view.showLoading();
                        view.onLogoutSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        view.showLoading();
                        // Logout failures go to showLogoutError, kept apart from showLoadError so
                        // the view can react differently.
                        EPassportDeviceManagePresenter.this.view.showLogoutError(e);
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
        // Cancels outstanding load and logout requests together.
        subscriptions.clear();
    }
}
