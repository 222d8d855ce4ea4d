/*
 * View contract for the device screen: it receives a loaded device page or a load error, and then
 * either logout success or a logout error.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.device.model.DeviceManageInfo;

/**
 * 登录设备管理，登出设备
 */
public interface IEPassportDeviceManageView extends IView {

    void showDevices(DeviceManageInfo loginDevices);

    void showLoadError(Throwable throwable);

    void onLogoutSuccess();

    void showLogoutError(Throwable throwable);

}
