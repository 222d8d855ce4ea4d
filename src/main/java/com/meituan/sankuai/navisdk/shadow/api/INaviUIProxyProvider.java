package com.meituan.sankuai.navisdk.shadow.api;

import com.meituan.sankuai.navisdk.place.ui.INaviCrossProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviSettingProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviTrafficBarProxy;
import com.meituan.sankuai.navisdk.place.ui.ITrafficBarProxy;

/**
 * Supplied by the navigation plugin's UI layer: the delegates that draw the shell's navigation
 * views.
 */
public interface INaviUIProxyProvider {

    ITrafficBarProxy createTrafficBarProxy();

    INaviCrossProxy createNaviCrossProxy();

    INaviSettingProxy createNaviSettingProxy();

    INaviTrafficBarProxy createNaviTrafficBarProxy();
}
