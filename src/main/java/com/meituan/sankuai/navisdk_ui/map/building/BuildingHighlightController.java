/*
 * Fetches highlight GeoJSON for the current POI and draws it into a dynamic map layer. setMap must
 * be called first, because showHighlight and clearHighlight do nothing until a dynamic map exists.
 * requestHighlight sends an async request through the service and logs each outcome with
 * Statistic. On success the buildingLight string goes to the layer. Every failure path writes an
 * empty source instead, so an older highlight does not stay on screen.
 */
package com.meituan.sankuai.navisdk_ui.map.building;

import android.content.Context;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.meituan.sankuai.navisdk_ui.utils.UIAbbr;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.DynamicMap;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class BuildingHighlightController {

    /**
     * Values of the business config highlight setting that the agent compares against: one forces
     * highlighting on, the other turns it off.
     */
    public static final int MODE_ALWAYS = 1;
    public static final int MODE_NEVER = 2;
    @NonNull
    private final RetrofitBuildingService service;

    private MTMap map;
    private static final String TAG = "BuildingHighlightController";
    private static final String LAYER_KEY = "building_highlight";
    private static final String DYNAMIC_MAP_ID = "C13";

    private final Context context;
    /**
     * Stays null until a map is set; once created it is kept and reused.
     */
    private DynamicMap dynamicMap;

    public BuildingHighlightController(Context context) {
        service = new RetrofitBuildingService(context);
        this.context = context;
    }

    /**
     * Creates the layer at most once, so a later setMap with another map keeps drawing into the
     * first dynamic map.
     */
    private void ensureDynamicMap() {
        if (dynamicMap == null && map != null) {
            dynamicMap = map.createDynamicMap(DYNAMIC_MAP_ID);
            dynamicMap.showDynamicMap();
        }
    }

    /**
     * POI ids are read when the request is built, not when the response arrives. The callbacks
     * then call showHighlight on the controller's shared dynamic map.
     */
    public void requestHighlight() {
        RetrofitProxy.enqueue(service.getBuildingApi().
                        getBuildingHighlight(
                                UIAbbr.getCommonData().getPoiId(),
                                UIAbbr.getCommonData().getPoiIdEncrypt(),
                                2
                        ),
                new CallbackProxy<String>() {
                    @Override
                    public void onResponse(Call<String> call, Response<String> response) {
                        // Covers a missing response and any non-success HTTP code; in both cases
                        // the layer is blanked.
                        if (response == null || !response.isSuccessful()) {
                            Statistic.ofString("highlight response: ", "bad response").putInt("mtnavi_" + TAG, 2);
                            showHighlight("");
                            return;
                        }
                        String data = response.body();
                        if (data == null) {
                            Statistic.ofString("highlight response: ", "body null").putInt("mtnavi_" + TAG, 2);
                            showHighlight("");
                            return;
                        }
                        try {
                            JSONObject buildingHighlightResponse = new JSONObject(data);
                            // A missing status defaults to -1, so it is handled like any other
                            // non-200 status.
                            int status = buildingHighlightResponse.optInt("status", -1);
                            if (status != 200) {
                                Statistic.ofString("highlight response: ", "bad code: " + status + "\nmsg: " + buildingHighlightResponse.optString("msg")).putInt("mtnavi_" + TAG, 2);
                                showHighlight("");
                                return;
                            }
                            JSONObject result = buildingHighlightResponse.optJSONObject("result");
                            // The result object must exist and carry a buildingLight key before
                            // that value is read.
                            if (result == null || !result.has("buildingLight")) {
                                Statistic.ofString("highlight response: ", "bad result").putInt("mtnavi_" + TAG, 2);
                                showHighlight("");
                                return;
                            }
                            String buildingLight = result.getString("buildingLight");
                            // An empty string is logged separately but shown the same way as every
                            // other failure.
                            if (buildingLight.isEmpty()) {
                                Statistic.ofString("highlight response: ", "empty data").putInt("mtnavi_" + TAG, 2);
                                showHighlight("");
                                return;
                            }
                            Statistic.ofString("highlight response: ", "success").putInt("mtnavi_" + TAG, 2);
                            // The buildingLight value is passed unchanged as the layer's GeoJSON
                            // source.
                            showHighlight(buildingLight);
                        } catch (JSONException e) {
                            Statistic.ofString("highlight response: ", e.getMessage()).putInt("mtnavi_" + TAG, 2);
                            showHighlight("");
                        }
                    }

                    @Override
                    public void onFailure(Call<String> call, Throwable t) {
                        // Transport-level failures such as no network also reset the layer to
                        // empty.
                        Statistic.ofString("highlight response: ", "failure. Msg: " + t.getMessage()).putInt("mtnavi_" + TAG, 2);
                        showHighlight("");
                    }
                });
    }

    /**
     * Skips the request when the POI id is null or empty, so no request goes out without an id.
     */
    public void requestHighlightIfPoiSet() {
        if (UIAbbr.getCommonData().getPoiId() == null || UIAbbr.getCommonData().getPoiId().isEmpty())
            return;
        requestHighlight();
    }

    /**
     * Removes the LAYER_KEY source; without a dynamic map this does nothing.
     */
    public void clearHighlight() {
        if (dynamicMap == null)
            return;
        dynamicMap.removeDynamicMapGeoJSON(LAYER_KEY);
    }

    public void setMap(MTMap map) {
        this.map = map;
        ensureDynamicMap();
    }

    /**
     * Replaces the LAYER_KEY source wholesale; callers pass an empty string to blank it.
     */
    public void showHighlight(String geoJson) {
        if (dynamicMap == null)
            return;
        dynamicMap.setDynamicMapSource(LAYER_KEY, geoJson);
    }
}
