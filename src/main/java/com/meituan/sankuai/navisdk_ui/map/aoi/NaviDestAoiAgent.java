/*
 * Navigation UI agent that asks AoiController for the destination AOI layer at lifecycle points
 * and after certain route calculations. It draws the result when display is allowed and keeps a
 * map from POI id to icon name built from the returned features. Each display gate first requires
 * a bound view. It then reads a per-engine business config value: 2 forces the feature on, 1
 * forces it off, and any other value defers to the view's overlay options. Park and door display
 * also require the main AOI gate, and their results become the hidden flags of the request.
 */
package com.meituan.sankuai.navisdk_ui.map.aoi;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.DefaultNavigationListener;
import com.meituan.sankuai.navisdk.api.inside.model.CalcRouteResult;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.ErrorStatistic;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shild.AgentManager;
import com.meituan.sankuai.navisdk.shild.whiteboard.Whiteboard;
import com.meituan.sankuai.navisdk.utils.TypeUtil;
import com.meituan.sankuai.navisdk_ui.option.NaviViewOverlayOptions;
import com.meituan.sankuai.navisdk_ui.shield.BaseNaviAgent;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.model.MapPoi;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NaviDestAoiAgent extends BaseNaviAgent {
    private static final String POI_ICON_TYPE_KEY = "poi_icontype";

    /**
     * Filled only by saveAoiFeatures from the latest response. It is emptied at the start of every
     * response and by clearAoi.
     */
    @NonNull
    private final Map<String, String> aoiIconNames = new HashMap<String, String>();
    @NonNull
    private final AoiController aoiController;
    @NonNull
    private final DefaultNavigationListener navigationListener;

    public NaviDestAoiAgent(AgentManager agentManager) {
        super(agentManager);
        aoiController = new AoiController(getContext3(), getViewOptions().isMapUnity());
        // The map is set right after construction so the dynamic layer exists before the first
        // response arrives.
        aoiController.setMap(getMtMap2());

        getWhiteboard().register("click_map_poi", new Whiteboard.MessageHandler() {
            @Override
            public Object handle(Object payload) {
                MapPoi poi = TypeUtil.castOrNull(payload, MapPoi.class);
                return null;
            }
        });

        // Refreshes the AOI after a successful route calculation, except for source types 0 to 5,
        // 21 and 22. For example, sourceType 6 triggers requestAoi, while 3 does not.
        navigationListener = new DefaultNavigationListener() {
            @Override
            public void onCalculateRouteSuccess(@NonNull CalcRouteResult calcRouteResult) {
                super.onCalculateRouteSuccess(calcRouteResult);
                int sourceType = calcRouteResult.getSourceType();
                // 以下来源类型的算路不刷新AOI
                if (sourceType != 0
                        && sourceType != 1
                        && sourceType != 2
                        && sourceType != 3
                        && sourceType != 4
                        && sourceType != 5
                        && sourceType != 21
                        && sourceType != 22) {
                    requestAoi();
                }
            }
        };
    }

    @Override
    public void onNaviStart() {
    }

    @Override
    public void onNaviStop() {
        super.onNaviStop();
        // The route listener is registered here and removed in onReroute. A refresh is requested
        // only while common data reports navigation in progress.
        Navigator.getInstance().addNavigationListener(navigationListener);
        if (UIAbbr.getCommonData().isNavigating()) {
            requestAoi();
        }
    }

    @Override
    public void onArrive() {
        super.onArrive();
        requestAoi();
    }

    @Override
    public void onReroute() {
        super.onReroute();
        Navigator.getInstance().removeNavigationListener(navigationListener);
    }

    @Override
    public void onNaviEnd() {
        super.onNaviEnd();
        // Removes the drawn layer and forgets the icon names when navigation ends.
        clearAoi();
    }

    /**
     * Parses a FeatureCollection-like string into aoiIconNames. For example,
     * {"features":[{"properties":{"idStr":"p1","icon-name":"gate"}}]} stores p1 -> gate. Features
     * without properties, without idStr, or with an empty id are skipped, and a later duplicate id
     * overwrites an earlier one. A parse error is reported to Statistic and leaves the map empty.
     */
    private void saveAoiFeatures(@Nullable String data) {
        aoiIconNames.clear();
        if (data == null) {
            return;
        }
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(data);
        } catch (JSONException e) {
            Statistic.newEntity().monitor(getClass(), "saveAoiFeatures", ErrorStatistic.messageOf(e));
        }
        if (jsonObject == null || !jsonObject.has("features")) {
            return;
        }
        JSONArray features = jsonObject.optJSONArray("features");
        if (features == null) {
            return;
        }
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature == null || !feature.has("properties")) {
                continue;
            }
            JSONObject properties = feature.optJSONObject("properties");
            if (properties == null || !properties.has("idStr")) {
                continue;
            }
            String poiid = properties.optString("idStr");
            String iconName = properties.optString("icon-name");
            if (TextUtils.isEmpty(poiid)) {
                continue;
            }
            aoiIconNames.put(poiid, iconName);
        }
    }

    /**
     * Parks and doors are evaluated when the request is sent. The callback checks
     * shouldShowDestAoi again because view binding or config may change while the request is in
     * flight. Icon names are saved whether or not the layer is then drawn.
     */
    private void requestAoi() {
        if (!shouldShowDestAoi()) {
            return;
        }
        aoiController.requestAoi(UIAbbr.getCommonData().getEndPoint(), shouldShowDestAoiPark(), shouldShowDestAoiDoor(), new AoiController.AoiDataCallback() {
            @Override
            public void onData(String geoDynamicMap) {
                saveAoiFeatures(geoDynamicMap);
                if (shouldShowDestAoi()) {
                    aoiController.setGeoJson(geoDynamicMap);
                }
            }
        });
    }

    private void clearAoi() {
        aoiController.clearDynamicMap();
        aoiIconNames.clear();
    }

    private boolean shouldShowDestAoiPark() {
        if (!isViewBound()) {
            return false;
        }
        if (!shouldShowDestAoi()) {
            return false;
        }

        // The config is read per engine type. A value of 2 forces parks visible even when the
        // overlay options would hide them.
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_park_force.get(getEngineType())) == 2) {
            return true;
        }
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_park_force.get(getEngineType())) == 1) {
            return false;
        }
        NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
        if (options == null) {
            return false;
        }
        // Without overlay options, parks are hidden, which sends carParkHidden=1.
        return options.isShowDestAoiPark();
    }

    private boolean shouldShowDestAoiDoor() {
        if (!isViewBound()) {
            return false;
        }
        if (!shouldShowDestAoi()) {
            return false;
        }

        // The same force-value rules apply to doors, read from their own config entry.
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_door_force.get(getEngineType())) == 2) {
            return true;
        }
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_door_force.get(getEngineType())) == 1) {
            return false;
        }
        NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
        if (options == null) {
            return false;
        }
        // A false result here becomes doorHidden=1 in the request.
        return options.isShowDestAoiDoor();
    }

    private boolean shouldShowDestAoi() {
        if (!isViewBound()) {
            return false;
        }
        // The main gate. Every request and every drawing of the layer passes through this check.
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_force.get(getEngineType())) == 2) {
            return true;
        }
        if (TypeUtil.unboxOrMinusOne(UIAbbr.getBusinessConfig().mt_navi_map_show_dest_aoi_force.get(getEngineType())) == 1) {
            return false;
        }
        NaviViewOverlayOptions options = getViewOptions().getNaviViewOverlayOptions();
        if (options == null) {
            return false;
        }
        // With no force value and no overlay options, the AOI is not shown at all.
        return options.isShowDestAoi();
    }
}
