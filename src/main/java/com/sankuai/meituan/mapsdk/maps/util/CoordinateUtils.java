package com.sankuai.meituan.mapsdk.maps.util;

import com.sankuai.meituan.mapsdk.maps.model.ConvertType;
import com.sankuai.meituan.mapsdk.maps.model.CoordinateType;
import com.sankuai.meituan.mapsdk.maps.model.DataFlowType;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.saas.foundation.location.utils.LocationConvertUtil;

/**
 * Converts points between the caller's coordinate system and the map's GCJ-02. WGS-84 points
 * are shifted only inside China, where GCJ-02 applies; GCJ-02 and DEFAULT points pass unchanged.
 */
public class CoordinateUtils {

    /**
     * @param latLng    the point (its position decides whether a shift applies)
     * @param precision passes of the GCJ-02 to WGS-84 inverse
     */
    public static ConvertType getConvertType(LatLng latLng, int precision, CoordinateType coordinateType, DataFlowType flow) {
        if (coordinateType != CoordinateType.WGS84 || latLng == null
                || isOutOfChina(latLng.latitude, latLng.longitude)) {
            return ConvertType.NONE;
        }
        return flow == DataFlowType.OUT ? ConvertType.GCJ02_TO_WGS84 : ConvertType.WGS84_TO_GCJ02;
    }

    public static LatLng convert(LatLng latLng, ConvertType convertType) {
        if (latLng == null || convertType == null || convertType == ConvertType.NONE) {
            return latLng;
        }
        double[] point = convertType == ConvertType.WGS84_TO_GCJ02
                ? toGcj02(latLng.latitude, latLng.longitude)
                : toWgs84(latLng.latitude, latLng.longitude, PASSES);
        return new LatLng(point[0], point[1]);
    }

    /**
     * @param latLngArr [0] latitude, [1] longitude; a new array is returned
     */
    public static double[] convertArray(double[] latLngArr, int precision, CoordinateType coordinateType, DataFlowType flow) {
        if (latLngArr == null || latLngArr.length < 2) {
            return latLngArr;
        }
        ConvertType convertType = getConvertType(new LatLng(latLngArr[0], latLngArr[1]), precision, coordinateType, flow);
        switch (convertType) {
            case WGS84_TO_GCJ02:
                return toGcj02(latLngArr[0], latLngArr[1]);
            case GCJ02_TO_WGS84:
                return toWgs84(latLngArr[0], latLngArr[1], precision);
            default:
                return new double[]{latLngArr[0], latLngArr[1]};
        }
    }

    /** Passes of the inverse where a caller gives none. */
    private static final int PASSES = 3;

    private static double[] toGcj02(double lat, double lng) {
        return LocationConvertUtil.gps2Mars(new double[]{lat, lng});
    }

    /**
     * The inverse by fixed-point passes: each pass moves the guess by the offset that the forward
     * shift of the guess still misses.
     */
    private static double[] toWgs84(double lat, double lng, int passes) {
        double guessLat = lat;
        double guessLng = lng;
        for (int i = 0; i < Math.max(1, passes); i++) {
            double[] shifted = toGcj02(guessLat, guessLng);
            guessLat += lat - shifted[0];
            guessLng += lng - shifted[1];
        }
        return new double[]{guessLat, guessLng};
    }

    private static boolean isOutOfChina(double lat, double lng) {
        return lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271;
    }
}
