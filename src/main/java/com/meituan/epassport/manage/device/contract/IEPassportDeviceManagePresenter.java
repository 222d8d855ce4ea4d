/*
 * Presenter contract for loading a page of logged-in devices and for logging out one device by its
 * uuid.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.IBasePresenter;

/**
 * 登录设备管理
 */
public interface IEPassportDeviceManagePresenter extends IBasePresenter {

    void loadDevices(String accessToken, long loginTimestamp, int pageSize);

    void logoutDevice(String accessToken, String uuid);
}
