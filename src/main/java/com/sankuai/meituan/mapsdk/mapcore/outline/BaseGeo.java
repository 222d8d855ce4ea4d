/*
 * Holds a GeoJSON-style nested coordinate array and converts it into polygon rings of LatLng. Each
 * outer element is one ring, and each ring holds points stored as a list of longitude then
 * latitude.
 */
package com.sankuai.meituan.mapsdk.mapcore.outline;

import com.sankuai.meituan.mapsdk.mapcore.utils.LogUtil;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.ArrayList;

public abstract class BaseGeo {

//    保存Geometry中的coordinates数组，即三维经纬度数组
    private ArrayList<ArrayList<ArrayList<Double>>> coordinates;

    BaseGeo(ArrayList<ArrayList<ArrayList<Double>>> coordinates) {
        this.coordinates = coordinates;
    }

    public ArrayList<ArrayList<LatLng>> getPolygons2() {
        ArrayList<ArrayList<LatLng>> polygons = new ArrayList<>();
        if (coordinates==null) {
            return polygons;
        }
        for (ArrayList<ArrayList<Double>> item:coordinates) {
            ArrayList<LatLng> arrayList = new ArrayList<>();
            for (ArrayList<Double> latLng:item) {
                Double longitude, latitude;
                // A null or short point ends its ring early; the points read so far are still
                // added as a partial ring.
                if (latLng == null || latLng.size() < 2) {
                    LogUtil.e("Geometry getPolygons() error: latlng == null || latlng.size() < 2");
                    break;
                }
                longitude = latLng.get(0);
                latitude = latLng.get(1);
                // GeoJSON order is longitude then latitude, so the pair is swapped: [116.4, 39.9]
                // becomes LatLng(39.9, 116.4).
                arrayList.add(new LatLng(latitude,longitude));
            }
            polygons.add(arrayList);
        }
        return polygons;
    }

}
