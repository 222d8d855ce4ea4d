/*
 * Base for the business classes. Each accessor asks the shared RetrofitManager for a NetService
 * bound to one host taken from HostFactory, and looks the host up again on every call.
 */
package com.meituan.ssologin.biz.api;

import com.meituan.ssologin.HostFactory;
import com.meituan.ssologin.retrofit.NetService;
import com.meituan.ssologin.retrofit.RetrofitManager;

public class BaseBiz {

    /**
     * 获取 LoginService
     */
    public NetService getLoginService() {
        return RetrofitManager.getInstance().getService(HostFactory.getHosts().getLoginHost());
    }

    /**
     * 获取 IamService
     */
    public final NetService getIamService() {
        // Declared final, unlike getLoginService, so subclasses cannot override which service the
        // IAM calls use.
        return RetrofitManager.getInstance().getService(HostFactory.getHosts().getIamHost());
    }
}
