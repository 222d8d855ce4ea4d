/*
 * Applies custom route and route-border colors to the navigation overlay options, then pushes a
 * fixed delivery request JSON into the navigator, but only when the debugger tag
 * "ride_driver_app_env" is enabled. The color step needs a non-null overlay options object. If
 * either the tag check or that null check fails, no delivery request is sent from this path.
 */
package com.meituan.sankuai.mtnavisdk.utils;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.imageLoader.MNStyleManager;
import com.meituan.sankuai.navisdk.place.ResourceProxy;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOptions;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;

public class MockRideDriverEnv {

  public static void applyRideDriverRouteColors(@NonNull NaviViewOptions options) {
    // The debugger tag gates everything below; with the tag off, the options are left untouched
    // and nothing is sent.
    if (!Navigator.getInstance().getDebugger().isTagEnabled("ride_driver_app_env")) {
      return; 
    }

    NaviViewOverlayOptions naviViewOverlayOptions = options.getNaviViewOverlayOptions();

    if (naviViewOverlayOptions == null) {
      return;
    }

    // Both colors go into the overlay's custom options under key names read from the business
    // config, not under fixed strings.
    naviViewOverlayOptions.getCustomOptions().put(UIAbbr.getBusinessConfig().mt_navi_option_overlay_route_color_custom_name,
        MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_main_road_condition_green));
    naviViewOverlayOptions.getCustomOptions().put(UIAbbr.getBusinessConfig().mt_navi_option_overlay_route_color_border_custom_name,
        MNStyleManager.getColor(ResourceProxy.ColorId.mtnv_main_road_condition_border_green));

    // Reached only after both colors are set, so the request is sent only when the tag and overlay
    // checks passed.
    sendMockDeliveryRequest();
  }

  //发送模拟配送请求数据
  public static void sendMockDeliveryRequest() {
    // The request is a hand-built JSON object string with fixed values, passed through as-is with
    // no escaping or formatting.
    String config = "{\"address\": \"\"," +
            "\"areaId\": 2010255," +
            "\"bizSessionId\": \"SESSION_ID_PLACEHOLDER\"," +
            "\"cityId\": 110100," +
            "\"deliveryType\": 4031," +
            "\"desSource\": \"address\"," +
            "\"originSource\": \"myloc\"," +
            "\"pathCompliantStrategy\": 2," +
            "\"poiId\": 10000001988," +
            "\"poiIdSource\": \"psid\"," +
            "\"poiName\": \"\"," +
            "\"riderId\": 1000001," +
            "\"sessionId\": \"SESSION_ID_PLACEHOLDER\"," +
            "\"traceType\": 1}";
    // Handed to the navigator as option group "deliveryInfo" with key "request".
    Navigator.getInstance().setOption("deliveryInfo", "request", config);
  }
}
