package com.sankuai.meituan.mapsdk.core.utils;

import com.sankuai.meituan.mapsdk.mapcore.utils.Validator;
import com.sankuai.meituan.mapsdk.maps.model.ConvertType;
import com.sankuai.meituan.mapsdk.maps.model.CoordinateType;
import com.sankuai.meituan.mapsdk.maps.model.DataFlowType;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;
import com.sankuai.meituan.mapsdk.maps.util.CoordinateUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 输入输出经纬度工具
 * <p/>
 */
public class MTLatLngIOUtils {

    public static final int PRECISION = 3;

    /***
     * latLng to double
     * @param latLng the lat lng
     * @param wrapCoordinate wrap Coordinate
     * @param latFirst lat at first
     * @return double array
     */
    public static double[] latLngToDoubleArray(LatLng latLng, CoordinateType wrapCoordinate, boolean latFirst) {
        // A null point gives an empty array, not null.
        if (latLng == null) {
            return new double[0];
        }
        double[] latLngArr = new double[]{latLng.latitude, latLng.longitude};

        // 利用外层传入的坐标系和预设好的坐标系进行转换
        if (wrapCoordinate != null && wrapCoordinate != CoordinateType.DEFAULT) {
            // Conversion runs only for a non-DEFAULT type and uses the IN direction.
            latLngArr = CoordinateUtils.convertArray(latLngArr, PRECISION,
                    wrapCoordinate, DataFlowType.IN);
        }

        // lng first: swap to lng, lat
        if (!latFirst) {
            // The swap happens after conversion, so the conversion always receives lat, lng order.
            double tmp = latLngArr[0];
            latLngArr[0] = latLngArr[1];
            latLngArr[1] = tmp;
        }

        return latLngArr;
    }

    /**
     * list to double array
     *
     * @param list         the list
     * @param coordType    convert type
     * @param latFirst     latFirst
     * @param makePolyGone make polygon
     * @return double array
     */
    public static double[] listToDoubleArray(List<LatLng> list, CoordinateType coordType, boolean latFirst, boolean makePolyGone) {
        if (list == null) {
            return null;
        }

        // Two doubles per point, plus one extra pair when closing. For example 3 points with
        // makePolyGone give 8 doubles.
        int length = list.size() * 2;
        if (makePolyGone) {
            length += 2;
        }
        double[] points = new double[length];
        final boolean correctPropFromOutside = (coordType != null && coordType != CoordinateType.DEFAULT);
        // Null means the convert type is taken from the first valid point and then reused for
        // every later point. Without an outside coordinate type, no conversion is applied.
        ConvertType convertType = correctPropFromOutside ? null : ConvertType.NONE;

        for (int index = 0; index < list.size(); ++index) {
            // Invalid points keep their slots, which stay 0.0, so output positions stay aligned
            // with list indices.
            if (!Validator.isValidLatLng(list.get(index))) {
                continue;
            }
            if (null == convertType) {
                convertType = CoordinateUtils.getConvertType(list.get(index), PRECISION, coordType, DataFlowType.IN);
            }
            LatLng point = CoordinateUtils.convert(list.get(index), convertType);
            if (latFirst) {
                // lat first: lat, lng, lat, lng
                points[2 * index] = point.latitude;
                points[2 * index + 1] = point.longitude;
            } else {
                // lng first: lng, lat, lng, lat
                points[2 * index] = point.longitude;
                points[2 * index + 1] = point.latitude;
            }
        }

        // 闭合数组
        if (makePolyGone && length > 2) {
            points[length - 2] = points[0];
            points[length - 1] = points[1];
        }
        return points;
    }

    /**
     * list to double array
     *
     * @param targetGeos the target geos
     * @param coordType  convert type
     * @param latFirst   latFirst
     * @return double array
     */
    public static double[] toDoubleArray(LatLng[] targetGeos, CoordinateType coordType, boolean latFirst, boolean needToClose) {
        // Null or empty input gives an empty array rather than null.
        if (targetGeos == null || targetGeos.length == 0) {
            return new double[0];
        }
        List<LatLng> list = new ArrayList<>(Arrays.asList(targetGeos));
        return listToDoubleArray(list, coordType, latFirst, needToClose);
    }

    /**
     * 返回只有一个点的 LatLng
     *
     * @param latLngArray 数组latLng
     * @param coordType   坐标系类型
     * @return latlng 对象
     */
    public static LatLng toLatLng(double[] latLngArray, CoordinateType coordType) {
        // Only exactly two values are accepted. They are read as lat, lng after any OUT-direction
        // conversion.
        if (latLngArray == null || latLngArray.length != 2) {
            return null;
        }

        if (coordType != null && coordType != CoordinateType.DEFAULT) {
            latLngArray = CoordinateUtils.convertArray(latLngArray, PRECISION, coordType, DataFlowType.OUT);
        }
        return new LatLng(latLngArray[0], latLngArray[1]);
    }

    /**
     * convert
     *
     * @param latLngArr  raw array
     * @param coordType  convert type
     * @param srcLatLngs src lat first
     * @param destLatFirst new latFirst
     * @return converted array
     */
    public static double[] convertCoordArray(double[] latLngArr, CoordinateType coordType, boolean srcLatLngs, boolean destLatFirst) {
        // Null, empty or odd-length input returns null, because values must come in pairs.
        if (latLngArr == null || latLngArr.length == 0 || (latLngArr.length % 2 != 0)) {
            return null;
        }
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < latLngArr.length / 2; ++i) {
            // srcLatLngs true means the input pairs are lat, lng. Otherwise they are lng, lat.
            latLngList.add(new LatLng(srcLatLngs ? latLngArr[2 * i] : latLngArr[2 * i + 1], srcLatLngs ? latLngArr[2 * i + 1] : latLngArr[2 * i]));
        }
        double[] result = new double[latLngArr.length];

        final boolean correctPropFromOutside = (coordType != null && coordType != CoordinateType.DEFAULT);
        // Same rule as the input side: the first valid point fixes the convert type, here in the
        // OUT direction. Skipped invalid points leave 0.0 in their slots.
        ConvertType convertType = correctPropFromOutside ? null : ConvertType.NONE;
        for (int index = 0; index < latLngList.size(); ++index) {
            if (!Validator.isValidLatLng(latLngList.get(index))) {
                continue;
            }
            if (null == convertType) {
                convertType = CoordinateUtils.getConvertType(latLngList.get(index), PRECISION, coordType, DataFlowType.OUT);
            }
            LatLng point = CoordinateUtils.convert(latLngList.get(index), convertType);
            if (destLatFirst) {// lat first: lat, lng, lat, lng
                result[2 * index] = point.latitude;
                result[2 * index + 1] = point.longitude;
            } else {// lng first: lng, lat, lng, lat
                result[2 * index] = point.longitude;
                result[2 * index + 1] = point.latitude;
            }
        }
        return result;
    }
}
