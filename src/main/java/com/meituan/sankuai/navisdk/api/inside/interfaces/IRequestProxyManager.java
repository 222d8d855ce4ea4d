/*
 * Lets a caller register an INaviRequestProxy and dispatch a NaviRequestResult;
 * INavigator.getRequestProxyManager returns one.
 */
package com.meituan.sankuai.navisdk.api.inside.interfaces;

import com.meituan.sankuai.navisdk.api.inside.model.NaviRequestResult;

public interface IRequestProxyManager {
    void dispatchResult(NaviRequestResult naviRequestResult);

    void registerProxy(INaviRequestProxy naviRequestProxy);
}
