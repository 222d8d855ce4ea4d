/*
 * Turns a GeoJSON FeatureCollection string into marker options, one per feature, taking each
 * feature's id and the first two coordinate values. The markers are built with overlap and info
 * windows turned off. If anything fails to parse, the whole list is dropped and null is returned,
 * never a partial list.
 */
package com.sankuai.meituan.mapsdk.core.utils;

import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GeoJsonCodecUtil{

    public static List<MarkerOptions> parseMarkerOptions(String json) {
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getJSONArray throws when the features key is absent, so a missing array ends in the
            // catch and a null return.
            JSONArray features = jsonObject.getJSONArray("features");
            if (features != null) {
                List<MarkerOptions> optionsList = new ArrayList<>();
                for (int i = 0; i < features.length(); i++) {
                    JSONObject obj = features.getJSONObject(i);
                    // optString gives an empty string when a feature has no id, so such markers
                    // get an empty id rather than failing.
                    String id = obj.optString("id");
                    JSONObject geometry = obj.getJSONObject("geometry");
                    JSONArray coordinates = geometry.getJSONArray("coordinates");
                    // 要求feature带有properties字段，缺失时抛出异常
                    obj.getJSONObject("properties");
                    MarkerOptions options = new MarkerOptions()
                            .id(id)
                            .position(new LatLng(coordinates.getDouble(1), coordinates.getDouble(0)))
                            .allowOverlap(false)
                            .infoWindowEnable(false);
                    optionsList.add(options);
                }
                return optionsList;
            }
        } catch (Exception ignored) {
        }
        // Also reached after any exception, such as one bad feature among many, so callers must
        // handle null.
        return null;
    }
}
