/*
 * Estimates whether the device is indoors from recent light sensor readings. getLightFeature pulls
 * the readings from FusionDataManager and keeps the last five values. It takes the hour from the
 * last reading's timestamp and packs that hour, the max and the mean into a map. getScoreByDT
 * reads that map back through FusionUtils and compares the mean with a threshold for that hour.
 * The two static tables are filled once in the static initializer: one holds a threshold per hour
 * of day, the other the hours where the comparison is reversed.
 */
package com.meituan.android.common.locate.fusionlocation.model;

import android.util.Pair;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.fusionlocation.FusionDataManager;
import com.meituan.android.common.locate.fusionlocation.utils.FusionUtils;
import com.meituan.android.common.locate.platform.logs.LocateLogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class IndoorPredictUtil {

    private static final String IS_CONTAIN_LIGHT_SENSOR = "isContainLightSensor";
    private static final String LIGHT_SENSOR_TIME_HOUR = "lightSensorTimeHour";
    private static final String LIGHT_SENSOR_VALUE_MAX = "lightSensorValueMax";
    private static final String LIGHT_SENSOR_VALUE_MEAN = "lightSensorValueMean";

    private static final int HOURS_FOR_ONEDAY = 24;

    /**
     * Holds 24 thresholds indexed by hour of day, 0 to 23, as returned by getLightSensorTimeHour;
     * the order of the add calls is the index, so an inserted or removed entry shifts every later
     * hour.
     */
    private static final List<Double> lightSensorBaseValue = new ArrayList<Double>();
    /**
     * For hours in this set a mean at or above the threshold counts as indoors; for every other
     * hour a mean below the threshold counts as indoors.
     */
    private static final HashSet<Integer> blackNightHour = new HashSet<Integer>();

    static {
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(30.5);
        lightSensorBaseValue.add(500.0);
        lightSensorBaseValue.add(550.5);
        lightSensorBaseValue.add(1200.5);
        lightSensorBaseValue.add(1500.0);
        lightSensorBaseValue.add(1500.5);
        lightSensorBaseValue.add(1000.0);
        lightSensorBaseValue.add(800.5);
        lightSensorBaseValue.add(600.0);
        lightSensorBaseValue.add(525.0);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);
        lightSensorBaseValue.add(20.5);

        blackNightHour.add(0);
        blackNightHour.add(1);
        blackNightHour.add(2);
        blackNightHour.add(3);
        blackNightHour.add(4);
        blackNightHour.add(5);
        blackNightHour.add(6);
        blackNightHour.add(17);
        blackNightHour.add(18);
        blackNightHour.add(19);
        blackNightHour.add(20);
        blackNightHour.add(21);
        blackNightHour.add(22);
        blackNightHour.add(23);

    }

    //获取光照特征，时间+有无光敏+最大光照值+平均光照
    public static HashMap<String, Object> getLightFeature() {
        HashMap<String, Object> features = new HashMap<String, Object>();

        List<Pair<Long, Integer>> lightlist = FusionDataManager.getInstance().getLightFeature();

        // With no readings an empty map is returned, which getScoreByDT turns into -1.0.
        if (lightlist == null || lightlist.size() == 0) {
            return features;
        } else {
            // The hour feature comes from the timestamp of the last pair in the list, not from the
            // current clock.
            Pair<Long, Integer> pair = lightlist.get(lightlist.size() - 1);

            List<Integer> lightValue = new ArrayList<Integer>();
            for (Pair<Long, Integer> e : lightlist) {
                lightValue.add(e.second);
            }

            // With fewer than five readings, all of them are used as they are.
            if (lightValue.size() >= 5) {
                //取光敏记录的后五条
                lightValue = lightValue.subList(lightValue.size() - 5, lightValue.size());
            }

            int lightSensorTimeHour = getLightSensorTimeHour(pair.first);

            double[] values = intListToDoubleArr(lightValue);

            double valueMax = get_max_mean(values).first;
            double valueMean = get_max_mean(values).second;

            // Values are stored boxed as Double and Integer, the exact types that
            // FusionUtils.getDoubleValue and getIntValue unbox when getScoreByDT reads them back.
            features.put(IS_CONTAIN_LIGHT_SENSOR, 1.0);
            features.put(LIGHT_SENSOR_TIME_HOUR, lightSensorTimeHour);
            features.put(LIGHT_SENSOR_VALUE_MAX, valueMax);
            features.put(LIGHT_SENSOR_VALUE_MEAN, valueMean);

            return features;
        }

    }

    /**
     * Scans once for the max and the sum and returns the pair (max, mean); null or empty input
     * gives (0.0, 0.0). For example {10, 40, 25} gives (40.0, 25.0).
     */
    public static Pair<Double,Double> get_max_mean(double[] values){

        if(values==null||values.length==0)
            return new Pair<>(0.0,0.0);

        int num = 0;
        double max = -1000000;
        double min = 1000000;
        double sum = 0.0;
        for (double v : values) {
            num++;
            sum+=v;
            if(v>max)
                max = v;
            if(v<min)
                min = v;
        }

        return new Pair<>(max,sum/num);
    }

    /**
     * Returns 1.0 for indoors and 0.0 for outdoors. It returns -1.0 when there are no readings,
     * the flag or hour is missing, or an exception is caught and logged.
     */
    public static double getScoreByDT(MtLocation mXYZ) {

        try {
            HashMap<String, Object> features = getLightFeature();

            if (features != null && features.size() > 0) {

                Object containsLight = features.get(IS_CONTAIN_LIGHT_SENSOR);
                double isContainLightSensor = FusionUtils.getDoubleValue(containsLight, 0.0);

                if (isContainLightSensor < 1) {
                    return -1.0;
                }

                int hourOfDay = FusionUtils.getIntValue(features.get(LIGHT_SENSOR_TIME_HOUR), -1);

                if (hourOfDay == -1) {
                    return -1.0;
                }

                double lightSensorValueMean = FusionUtils.getDoubleValue(features.get
                        (LIGHT_SENSOR_VALUE_MEAN), 0.0);

                boolean isIndoor;

                // Example: at hour 12 a mean of 1200 is below 1500.5, so the result is 1.0; at
                // hour 20 a mean of 15 is below 20.5, so the result is 0.0.
                if (blackNightHour.contains(hourOfDay)) {
                    isIndoor = lightSensorValueMean >= lightSensorBaseValue.get(hourOfDay);
                } else {
                    isIndoor = lightSensorValueMean < lightSensorBaseValue.get(hourOfDay);
                }

                return isIndoor ? 1.0 : 0.0;
            }
        } catch (Exception e) {
            LocateLogUtil.log2Logan("fusion::getScoreByDT exception" + e.getMessage());
        }

        return -1.0;
    }

    /**
     * Reads the hour in the device's default time zone, giving 0 to 23, which is used directly as
     * an index into the threshold list.
     */
    public static int getLightSensorTimeHour(long ts) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(ts);
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);

        return hourOfDay;
    }

    /**
     * Returns null for null or empty input; get_max_mean accepts null and yields zeros.
     */
    private static double[] intListToDoubleArr(List<Integer> in) {

        if (in == null || in.size() == 0)
            return null;

        double[] list = new double[in.size()];

        for (int i = 0; i < in.size(); i++) {
            double v = in.get(i);
            list[i] = v;
        }

        return list;
    }
}
