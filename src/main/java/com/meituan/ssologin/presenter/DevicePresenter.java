/*
 * Lists and deletes devices through IDeviceBiz with a token and reports results to an IDeviceView.
 * Both requests pass through RxHelper.singleModeThread with the view and then through a filter.
 * The filter sends status 401 to onDeviceListEmpty and drops that response, so the observers only
 * see other statuses. Each request reports its status and start time to SsoCatUtil and adds its
 * subscription to the inherited disposables.
 */
package com.meituan.ssologin.presenter;

import android.os.SystemClock;

import com.meituan.ssologin.biz.api.IDeviceBiz;
import com.meituan.ssologin.biz.impl.DeviceBiz;
import com.meituan.ssologin.entity.response.DeleteDeviceResponse;
import com.meituan.ssologin.entity.response.DeviceBaseResponse;
import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.retrofit.KNetObserver;
import com.meituan.ssologin.retrofit.RxHelper;
import com.meituan.ssologin.utils.ssocat.SsoCatUtil;
import com.meituan.ssologin.view.api.IDeviceView;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Predicate;

public class DevicePresenter extends BasePresenter {

    private IDeviceView view;
    private IDeviceBiz deviceBiz;

    public DevicePresenter(IDeviceView view) {
        this.view = view;
        this.deviceBiz = new DeviceBiz();
    }

    /**
     * deviceId is final because the result callback passes it back to onDeviceRemoved on status
     * 200.
     */
    public void removeDevice(String token, final String deviceId) {
        long startTime = SystemClock.uptimeMillis();
        // The filter sits after the thread composition, so the 401 check and its view call run
        // wherever that composition delivers results.
        deviceBiz.deleteDevice(token, deviceId)
                .compose(RxHelper.singleModeThread(view))
                .filter(tokenExpiryPredicate(view))
                .subscribe(new KNetObserver<DeviceBaseResponse<DeleteDeviceResponse>>() {
                    @Override
                    public void onResult(DeviceBaseResponse<DeleteDeviceResponse> deleteDeviceResponseDeviceBaseResponse) {
                        SsoCatUtil.reportPv("sso_device_delete", deleteDeviceResponseDeviceBaseResponse.getStatus(), startTime);
                        if (deleteDeviceResponseDeviceBaseResponse.getStatus() == 200) {
                            view.onDeviceRemoved(deviceId);
                        } else {
                            // Non-200 statuses take the message from the response data, not from
                            // its error object as getDeviceList does.
                            view.onDeviceError(deleteDeviceResponseDeviceBaseResponse.getStatus(),
                                    deleteDeviceResponseDeviceBaseResponse.getData().getMsg());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_device_delete", 3, startTime);
                        // Transport failures report code 3 and pass the failure text with code -1.
                        view.onDeviceError(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    public void getDeviceList(String token) {
        long startTime = SystemClock.uptimeMillis();
        deviceBiz.queryDevices2(token).compose(RxHelper.singleModeThread(view))
                .filter(tokenExpiryPredicate(view))
                .subscribe(new KNetObserver<DeviceBaseResponse<DeviceListResponse>>() {

                    @Override
                    public void onResult(DeviceBaseResponse<DeviceListResponse> deviceListResponseDeviceBaseResult) {
                        SsoCatUtil.reportPv("sso_get_device_list", deviceListResponseDeviceBaseResult.getStatus(), startTime);
                        if (deviceListResponseDeviceBaseResult.getStatus() == 200) {
                            view.showDeviceList(deviceListResponseDeviceBaseResult.getData().getDevices());
                        } else {
                            // Errors here use the error object's code and message and go to
                            // onDeviceRemoveError, the same callback as a failed request.
                            view.onDeviceRemoveError(deviceListResponseDeviceBaseResult.getError().getCode(),
                                    deviceListResponseDeviceBaseResult.getError().getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        SsoCatUtil.reportPv("sso_get_device_list", 3, startTime);
                        view.onDeviceRemoveError(-1, msg);
                    }

                    @Override
                    public void onStart(Disposable d) {
                        disposables.add(d);
                    }
                });
    }

    /**
     * Shared by both requests. A 401 status calls onDeviceListEmpty and returns false, so the
     * filter swallows that item and onResult never runs for it. Any other status passes through
     * unchanged.
     */
    private Predicate<DeviceBaseResponse> tokenExpiryPredicate(final IDeviceView view) {
        return new Predicate<DeviceBaseResponse>() {
            @Override
            public boolean test(DeviceBaseResponse deviceBaseResponse) {
                if (deviceBaseResponse.getStatus() == 401) {
                    view.onDeviceListEmpty();
                    return false;
                }
                return true;
            }
        };
    }

}
