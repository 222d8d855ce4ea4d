/*
 * Picks which MRN activity class a route opens. Landscape wins when the route asks for it or the
 * stored landscape flag is set. Otherwise a single-top variant is used when requested, else the
 * standard activity.
 */
package com.sankuai.saas.foundation.mrn.util;

import android.app.Activity;
import android.text.TextUtils;

import com.sankuai.saas.foundation.mrn.ui.MRNActivity;
import com.sankuai.saas.foundation.mrn.ui.MRNLandScapeActivity;
import com.sankuai.saas.foundation.mrn.ui.SingleTopMRNActivity;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.route.model.RouteMessage;

import java.util.Map;

public class MRNRouteUtil {

    public static Class<? extends Activity> getMRNTargetActivityClz(RouteMessage routeMessage) {
        // A null message, or one with no params, falls straight to MRNActivity, so the stored
        // landscape flag is not consulted at all.
        if (routeMessage != null && !routeMessage.getParams().isEmpty()) {
            Map<String, String> map = routeMessage.getParams();
            String screenOrientation = map.get("screenOrientation");
            if (!TextUtils.isEmpty(screenOrientation)
                    && "LANDSCAPE".equalsIgnoreCase(screenOrientation)) {
                return MRNLandScapeActivity.class;
            } else if (isScreenRequestLandscape()) {
                return MRNLandScapeActivity.class;
            }

            String singleTopStr = map.get("singleTop");
            // Only the exact lowercase "true" selects single-top, so "TRUE" does not, unlike the
            // case-insensitive orientation check above.
            if (singleTopStr != null && singleTopStr.equals("true")) {
                return SingleTopMRNActivity.class;
            }
        }
        return MRNActivity.class;
    }

    public static boolean isScreenRequestLandscape() {
        return BundlePlatform
                .getService(WeaklyConfigService.class)
                .getBoolean("screen_request_landscape_flag", false);
    }
}
