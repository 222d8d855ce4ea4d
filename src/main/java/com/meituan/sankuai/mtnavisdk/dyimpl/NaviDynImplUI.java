/*
 * Adds UI factory methods on top of the navigation logic class, so one object serves both as the
 * navigation callback and as the provider of navigation UI proxies. Each create method returns a
 * delegate from the navigation UI package: a crossing image, settings, a navigation traffic bar or
 * a plain traffic bar. Nothing is cached, so every call builds a new instance.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import androidx.annotation.Keep;

import com.meituan.sankuai.navisdk.place.ui.INaviCrossProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviSettingProxy;
import com.meituan.sankuai.navisdk.place.ui.INaviTrafficBarProxy;
import com.meituan.sankuai.navisdk.place.ui.ITrafficBarProxy;
import com.meituan.sankuai.navisdk.shadow.api.INaviCallback;
import com.meituan.sankuai.navisdk.shadow.api.INaviUIProxyProvider;
import com.meituan.sankuai.navisdk_ui.guide.cross.NaviCrossImageViewDelegate;
import com.meituan.sankuai.navisdk_ui.guide.setting.MTNaviSettingDelegate;
import com.meituan.sankuai.navisdk_ui.guide.traffic.NaviTrafficBarViewDelegate;
import com.meituan.sankuai.navisdk_ui.guide.traffic.TrafficBarViewDelegate;

@Keep
public class NaviDynImplUI extends NaviDynImplLogic implements INaviCallback, INaviUIProxyProvider {
    static final String TAG = "NaviDynImpl";

    @Override
    public INaviCrossProxy createNaviCrossProxy() {
        return new NaviCrossImageViewDelegate();
    }

    @Override
    public INaviSettingProxy createNaviSettingProxy() {
        return new MTNaviSettingDelegate();
    }

    @Override
    public INaviTrafficBarProxy createNaviTrafficBarProxy() {
        return new NaviTrafficBarViewDelegate();
    }

    @Override
    public ITrafficBarProxy createTrafficBarProxy() {
        return new TrafficBarViewDelegate();
    }
}
