/*
 * Implements NaviService by forwarding every call to the NaviManager instance, so all callers
 * share one initialization state and one waiting-listener queue.
 */
package com.sankuai.saas.foundation.navi;

import com.sankuai.saas.foundation.navi.models.BaseModel;
import com.sankuai.saas.foundation.navi.models.CustomNaviModel;
import com.sankuai.saas.foundation.navi.models.SDKNaviModel;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;

@Service(service = NaviService.class)
public class NaviServiceImpl extends ABundleService implements NaviService {

    @Override
    public void initNavigator(IInitListener listener) {
        // Returns at once: initialization is posted to the main thread, and the listener hears the
        // result later.
        NaviManager.getInstance().init(listener);
    }

    @Override
    public void calculateRoute(BaseModel model, ICalcRouteListener actionListener) {
        // Until initNavigator has succeeded, this returns without calling actionListener.
        NaviManager.getInstance().calculateRoute(model, actionListener);
    }

    @Override
    public void startNavigateWithCustomRoute(CustomNaviModel model) {
        NaviManager.getInstance().startNavigateWithCustomRoute(model);
    }

    @Override
    public void startNavigateWithSDKRoute(SDKNaviModel model) {
        NaviManager.getInstance().startNavigateWithSDKRoute(model);
    }

}
