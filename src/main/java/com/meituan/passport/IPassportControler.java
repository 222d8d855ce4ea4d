package com.meituan.passport;

import com.meituan.passport.country.phonecontroler.IPhoneControler;
import com.meituan.passport.service.INetWorkService;
import com.meituan.passport.service.NetWorkServiceType;

/**
 * Description:提供整个登录模块的总管功能
 */
public interface IPassportControler {

    /**
     * 获得电话号控制器
     *
     * @param type 电话控制器类型
     * @return IPhoneControler 电话控制器
     */
    IPhoneControler getPhoneControler(int type);

    /**
     * 获得net
     *
     * @param type {@link NetWorkServiceType }
     * @return INetWorkService
     */
    <N extends INetWorkService> N getNetWorkService(NetWorkServiceType type);
}
