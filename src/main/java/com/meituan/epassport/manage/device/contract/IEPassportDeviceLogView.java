/*
 * View contract that receives either a loaded page of login-log data or the error that stopped the
 * load.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.manage.device.model.DeviceLogInfo;

public interface IEPassportDeviceLogView extends IView {

    void showLoginLogs(DeviceLogInfo deviceLogs);

    void showLoadError(Throwable throwable);
}
