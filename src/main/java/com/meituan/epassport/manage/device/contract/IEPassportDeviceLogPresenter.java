/*
 * Presenter contract that requests one page of login logs by token, cursor timestamp and page
 * size.
 */
package com.meituan.epassport.manage.device.contract;

import com.meituan.epassport.base.IBasePresenter;

/**
 * 登录日志
 */
public interface IEPassportDeviceLogPresenter extends IBasePresenter {

    void loadLoginLogs(String accessToken, long loginTimestamp, int pageSize);
}
