/*
 * Navigation API that other bundles obtain through BundlePlatform. initNavigator must succeed
 * first, because calculateRoute and both start calls are silently ignored until then.
 */
package com.sankuai.saas.foundation.navi;

import com.sankuai.saas.foundation.navi.models.BaseModel;
import com.sankuai.saas.foundation.navi.models.CustomNaviModel;
import com.sankuai.saas.foundation.navi.models.SDKNaviModel;

public interface NaviService {

    void initNavigator(IInitListener listener);

    void calculateRoute(BaseModel model, ICalcRouteListener actionListener);

    void startNavigateWithCustomRoute(CustomNaviModel model);

    void startNavigateWithSDKRoute(SDKNaviModel model);

}
