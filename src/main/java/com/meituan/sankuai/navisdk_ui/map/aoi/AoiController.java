/*
 * Fetches the destination AOI layer as GeoJSON over HTTP and draws it on the map's dynamic layer.
 * The dynamic layer is created lazily and only once a map has been passed to setMap, so setGeoJson
 * and clearDynamicMap do nothing before that. requestAoi builds the query from the end point and
 * enqueues the call. The response is reduced to the JSON object at result.dynamicMap, and every
 * failure reaches the callback as null. The mapUnity flag chosen at construction picks between two
 * ways of creating and clearing the layer.
 */
package com.meituan.sankuai.navisdk_ui.map.aoi;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.api.inside.model.NaviPoint;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.CallbackProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RetrofitProxy;
import com.sankuai.meituan.mapsdk.maps.MTMap;
import com.sankuai.meituan.mapsdk.maps.model.DynamicMap;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AoiController {
    private static final String MAP_CHANNEL_ID = "C13";
    private static final String DYNAMIC_MAP_CHANNEL = MAP_CHANNEL_ID;// 动态图层id，和mapChannleId一样
    private static final String END_POINT_AOI_KEY = "end_point_aoi";
    public static final String apiKey = "YOUR_AOI_API_KEY";

    /**
     * Values for the query flags: NO_FLAG (0) is sent when a feature should be shown, and
     * DEFAULT_CAR_PARK or DEFAULT_DOOR_HIDDEN (1) when it should be removed.
     */
    private static final int NO_FLAG = 0;
    private static final int DEFAULT_CAR_PARK = 1;
    private static final int DEFAULT_DOOR_HIDDEN = 1;

    private final boolean mapUnity;
    @NonNull
    private final RetrofitAoiService aoiService;

    private MTMap mtMap;
    private DynamicMap dynamicMap;

    public AoiController(Context context, boolean mapUnity) {
        this.mapUnity = mapUnity;
        this.aoiService = new RetrofitAoiService(context);
    }

    /**
     * Creates the layer only when none exists yet and a map is set. Once created, a later setMap
     * call with a different map keeps the existing layer. In mapUnity mode the layer is created
     * with a null second argument and not shown explicitly; otherwise it is shown right after
     * creation.
     */
    private void ensureDynamicMap() {
        if (dynamicMap == null && mtMap != null) {
            if (mapUnity) {
                dynamicMap = mtMap.createDynamicMap(DYNAMIC_MAP_CHANNEL, null);
            } else {
                dynamicMap = mtMap.createDynamicMap(DYNAMIC_MAP_CHANNEL);
                dynamicMap.showDynamicMap();
            }
        }
    }

    public void setMap(MTMap map) {
        mtMap = map;
        ensureDynamicMap();
    }

    /**
     * Replaces the layer source stored under END_POINT_AOI_KEY. It is a no-op without a layer or
     * when the data is null, so a null result leaves any earlier AOI drawn.
     */
    public void setGeoJson(String geoJsonString) {
        if (dynamicMap == null || geoJsonString == null) {
            return;
        }
        dynamicMap.setDynamicMapSource(END_POINT_AOI_KEY, geoJsonString);
    }

    public void clearDynamicMap() {
        if (dynamicMap == null) {
            return;
        }
        // In mapUnity mode only this controller's GeoJSON key is removed; otherwise the whole
        // dynamic layer is cleared.
        if (mapUnity) {
            dynamicMap.removeDynamicMapGeoJSON(END_POINT_AOI_KEY);
        } else {
            dynamicMap.clearDynamicMap();
        }
    }

    public interface AoiDataCallback {
        //返回空表示请求异常
        void onData(@Nullable String geoDynamicMap);
    }

    public void requestAoi(NaviPoint endPoint, boolean showCarPark, boolean showDoor, @NonNull final AoiDataCallback callback) {
        // A null end point answers synchronously with null, and no request is made.
        if (endPoint == null) {
            callback.onData(null);
            return;
        }
        // carPark is always sent as 1. The two hidden flags invert the show arguments:
        // showCarPark=true sends carParkHidden=0, and showDoor=false sends doorHidden=1.
        Call<String> call = aoiService.createAoiApi().getAoi(
                endPoint.getPointId(),
                endPoint.getEncryptedPointId(),
                String.valueOf(endPoint.getLng()),
                String.valueOf(endPoint.getLat()),
                DEFAULT_CAR_PARK,
                apiKey,
                showCarPark ? NO_FLAG : DEFAULT_CAR_PARK,
                showDoor ? NO_FLAG : DEFAULT_DOOR_HIDDEN
        );
        RetrofitProxy.enqueue(call, new CallbackProxy<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                String geoJson = parseDynamicMap(response);
                callback.onData(geoJson);
            }

            // 统一初步解析
            private String parseDynamicMap(Response<String> response) {
                // Non-2xx, empty body, malformed JSON, a missing result, or a dynamicMap that is
                // not an object all give null. For example, {"result":{"dynamicMap":{"type":"x"}}}
                // gives {"type":"x"}.
                if (response == null || !response.isSuccessful()) {
                    return null;
                }
                if (TextUtils.isEmpty(response.body())) {
                    return null;
                }
                try {
                    JSONObject jsonObject = new JSONObject(response.body());
                    JSONObject result = jsonObject.optJSONObject("result");
                    if (result == null || !result.has("dynamicMap")) {
                        return null;
                    }
                    JSONObject dynamicMap = result.optJSONObject("dynamicMap");
                    if (dynamicMap == null) {
                        return null;
                    }
                    return dynamicMap.toString();
                } catch (JSONException e) {
                    return null;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // Network failures reach the callback as null, the same as unusable data, so
                // callers have only one error case to handle.
                callback.onData(null);
            }
        });
    }
}
