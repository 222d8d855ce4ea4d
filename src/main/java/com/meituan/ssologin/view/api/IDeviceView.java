/*
 * Callback contract for device management: it shows the device list, reports a removed device id,
 * an empty list and separate errors for loading and removal.
 */
package com.meituan.ssologin.view.api;

import com.meituan.ssologin.entity.response.DeviceListResponse;
import com.meituan.ssologin.retrofit.IBaseView;

import java.util.List;

public interface IDeviceView extends IBaseView {


    void showDeviceList(List<DeviceListResponse.DeviceInfo> list);

    void onDeviceError(int code, String msg);

    void onDeviceRemoveError(int code, String msg);

    void onDeviceRemoved(String deviceId);

    void onDeviceListEmpty();

    void needDegraded();
}
