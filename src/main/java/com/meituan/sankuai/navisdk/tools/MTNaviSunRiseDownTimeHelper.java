/*
 * Estimates today's sunrise and sunset for a latitude and longitude using approximate solar
 * formulas, then decides whether the current clock time is daytime. computeSunTimes does the math.
 * It turns the calendar date into a day count since J2000.0 and gets the sun's longitude from
 * computeSunLongitude. From that it derives declination, a transit time and the half-day length,
 * and stores hours and minutes in a SunRiseDownHM through fillSunTimes. computeSunLongitude writes
 * the instance fields eclipticLongitude and meanAnomaly, which computeSunTimes reads right after,
 * so calls on one instance from several threads would share those fields. isDaytime compares the
 * resulting times against now on today's Calendar.
 */
package com.meituan.sankuai.navisdk.tools;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.api.inside.interfaces.ICommonData;
import com.meituan.sankuai.navisdk.api.inside.model.NaviLocation;
import com.meituan.sankuai.navisdk.infrastructure.log.statistic.Statistic;
import com.meituan.sankuai.navisdk.utils.LoganLog;
import com.meituan.sankuai.navisdk.utils.NaviLog;
import com.sankuai.meituan.mapsdk.maps.model.LatLng;

import java.util.Calendar;

/**
 * @description: 计算出当前位置的日出日落
 */
public class MTNaviSunRiseDownTimeHelper {
    private static final double PI = Math.PI;
    private static final double TWO_PI = 2 * PI;
    private static final double RAD_TO_DEG = 180.0 / PI;
    private static final double DEG_TO_RAD = PI / 180.0;
    private static final double REFRACTION_CONST = 0.53;
    private static final double HORIZON_CORRECTION = 0.5666666666666667;

    /**
     * Written by computeSunLongitude and read later in computeSunTimes for the transit time, so it
     * always holds the value from the call just before.
     */
    private double eclipticLongitude; // 平黄经
    private double meanAnomaly;       // 平近点角
    private double equationOfTime;    // 白昼时长（小时）

    /**
     * Fallback position that isDaytime uses when it is given a null LatLng.
     */
    public static final double BEIJING_LATITUDE = 39.92;
    public static final double BEIJING_LONGITUDE = 116.46;

    /**
     * Result of computeSunTimes. Its fields are set only by fillSunTimes and are read through the
     * getters, or directly by isDaytime for logging.
     */
    public static class SunRiseDownHM {
        private int sunriseHour;
        private int sunriseMinute;
        private int sundownHour;
        private int sundownMinute;

        public int getSundownHour() {
            return sundownHour;
        }

        public int getSundownMinute() {
            return sundownMinute;
        }

        public int getSunriseHour() {
            return sunriseHour;
        }

        public int getSunriseMinute() {
            return sunriseMinute;
        }
    }

    /**
     * Returns the sun's apparent longitude in radians, in [0, 2π), for d days since J2000.0. As a
     * side effect it updates the mean-longitude and mean-anomaly fields.
     */
    private double computeSunLongitude(double d) {
        /* d 为进入 J2000.0 以来经过的日数 */
        //计算太阳的黄经
        eclipticLongitude = normalizeRadians(0.017202792393721557 * d + 4.894967873435816); // 求出平均黄经

        meanAnomaly = normalizeRadians(0.017201970343643867 * d + 6.240040768070287);   // 求出平近点角

        //加上中心差（表观黄经与平均黄经的差值）
        return normalizeRadians(eclipticLongitude
                + 0.03341607 * 0 + 0.03342305517569141 * Math.sin(meanAnomaly) * 1
                + 0.00034906585039886593 * Math.sin(2 * meanAnomaly));
    }

    /**
     * Copies the two times, given as fractional hours, into the result. The hour is shifted by
     * timeZone, while the minutes come only from the fractional part.
     */
    private void fillSunTimes(double localTransit, double localSunRiseTime, int timeZone, SunRiseDownHM sunriseDownTime) {
        sunriseDownTime.sunriseHour = toHourOffset(localTransit, timeZone);
        sunriseDownTime.sunriseMinute = toMinutes(localTransit);
        sunriseDownTime.sundownHour = toHourOffset(localSunRiseTime, timeZone);
        sunriseDownTime.sundownMinute = toMinutes(localSunRiseTime);
    }

    /**
     * Truncates toward zero before adding the offset, so 6.9 hours with offset -1 gives 5. The sum
     * is not wrapped into 0..23 here.
     */
    private int toHourOffset(double localTransit, int timeZone) {
        return (int) localTransit + timeZone;
    }

    /**
     * Turns the fractional part of the hours into whole minutes, truncated: 6.75 gives 45 and
     * 6.999 gives 59.
     */
    private int toMinutes(double localTransit) {
        int hour = (int) localTransit;
        return (int) ((localTransit - hour) * 60);
    }

    /**
     * Uses the device's current date in the default time zone. Latitude and longitude are in
     * degrees.
     */
    public SunRiseDownHM computeSunTimes(double latitude, double longitude) {
        SunRiseDownHM sunriseDownTime = new SunRiseDownHM();

        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DAY_OF_MONTH);

        // z is the longitude in hours, and x is z + 1 truncated, giving a whole zone. offset is
        // the hour shift to UTC+8. For 116.46, z ≈ 7.764, x = 8 and offset = 0. For 121.5, z =
        // 8.1, x = 9 and offset = -1.
        double z = longitude / 15;
        int x = (int) (z + 1);
        int offset = 8 - x; // 换算到东八区的小时偏移

        // The day count is taken at noon, 12 hours into today.
        double n = julianDay(year, month, date, 12);  //计算进入 J2000.0 以来经过的日数
        double solarLongitude = computeSunLongitude(n); //计算太阳的真黄经
        double obliquity = 0.4090877233749509 - n * 6.981317007977318e-09; //求得黄赤交角（弧度）
        // atan2 keeps the right ascension in the correct quadrant, in (-π, π].
        double rightAscension = Math.atan2(Math.cos(obliquity) * Math.sin(solarLongitude), Math.cos(solarLongitude)); //求出赤经
        double declination = Math.asin(Math.sin(obliquity) * Math.sin(solarLongitude));  //求出赤纬
        double angularDistance = (eclipticLongitude - rightAscension);  //平黄经与赤经之差
        // When the mean longitude is below π, 2π is added to the difference before dividing by 2π.
        // One minus that fraction of a day, times 1440, gives minutes.
        double solCulminationTime = (1.0 - (eclipticLongitude < PI ? angularDistance + TWO_PI : angularDistance) / TWO_PI) * 1440;  //计算中天时刻（分钟）

        double cosineHourAngle = hourAngle(latitude, declination); //求时角

        equationOfTime = cosineHourAngle * RAD_TO_DEG / 7.5;

        if (equationOfTime < 0.0001) {
            equationOfTime = 0;
        }
        // Half the daylight span in hours: radians times 12/π. So π/2 gives 6 hours, and rise and
        // set fall 6 hours on either side of the midpoint.
        double toMin = cosineHourAngle * 12.0 / PI;
        double toTime = solCulminationTime / 60;
        // Both times are centred on 12 plus the zone correction x - z plus the transit term in
        // hours. fillSunTimes then shifts them by offset.
        double sunRiseTime = 12 - toMin + x - z + toTime;
        double sunSetTime = 12 + toMin + x - z + toTime;

        // At most one wrap of 24 is taken off. Values at or below 24 are kept as they are.
        if(sunRiseTime > 24){
            sunRiseTime -= 24;
        }

        if(sunSetTime > 24){
            sunSetTime -= 24;
        }

        // The rise time goes into fillSunTimes' first parameter and the set time into the second,
        // whatever those parameters are named.
        fillSunTimes(sunRiseTime , sunSetTime, offset, sunriseDownTime);
        return sunriseDownTime;
    }

    // 返回自 J2000.0 起经过的日数
    private double julianDay(int year, int month, int day, float d) {
        // Each long product and division truncates before the terms are summed. d / 24 adds the
        // hour as a fraction of a day, so d = 12 adds 0.5.
        return (year + (month + 9) / 12) * -7L / 4L + month * 275L / 9L + day + year * 367L - 730531.5 + d / 24.0;
    }

    /**
     * Returns half the daylight arc in radians: the asin of the clamped product plus π/2. A
     * latitude of 0 makes the product 0, which gives π/2, that is 6 hours.
     */
    private double hourAngle(double lat, double sunDeclination) {
        double d_latitude = 0.014515321612419507;
        // The fixed correction added to the declination takes the sign of the latitude.
        if(lat < 0){
            d_latitude = -d_latitude;
        }
        double d_change = Math.tan(sunDeclination + d_latitude) * Math.tan(lat * DEG_TO_RAD);
        // Products above 0.99999 are clamped to 1, which yields π and so 12 hours on each side of
        // transit.
        double tmp = d_change > 0.99999 ? 1 : d_change;
        return Math.asin(tmp) + PI / 2;
    }

    //标准化到 [0, 2π)
    private double normalizeRadians(double max) {
        double turns = max / TWO_PI;
        max = (turns - (long) turns) * TWO_PI;
        max = (max < 0 ? max + TWO_PI : max);
        return max;
    }

    /**
     * 据当前位置（角度经纬度）计算日出日落时间
     * @return 当前是否处于日出与日落之间
     */
    public boolean isDaytime(LatLng position) {
        // Without a position the Beijing constants are used. The result is replaced below when the
        // navigation location is usable.
        if (position == null) {
            position = new LatLng(MTNaviSunRiseDownTimeHelper.BEIJING_LATITUDE, MTNaviSunRiseDownTimeHelper.BEIJING_LONGITUDE);
        }
        MTNaviSunRiseDownTimeHelper.SunRiseDownHM remonTime = computeSunTimes(position.latitude, position.longitude);
        ICommonData data = Navigator.getInstance().getCommonData();
        if (data != null) {
            NaviLocation naviLocation = data.getNaviLocation();
            // A stored navigation location takes priority over the argument, but only when both
            // coordinates are strictly positive. Southern or western locations, and an unset (0,
            // 0), keep the result computed from the argument.
            if (naviLocation != null && naviLocation.latitude > 0 && naviLocation.longitude > 0) {
                remonTime = computeSunTimes(naviLocation.latitude, naviLocation.longitude);
            }
        }
        if (remonTime == null) {
            return true;
        }
        Statistic.ofString("sunrise", remonTime.sunriseHour + ":" + remonTime.sunriseMinute)
                .putString("sundown", remonTime.sundownHour + ":" + remonTime.sundownMinute)
                .putString("nowtime", LoganLog.formatTimestamp()).logEntry("DayAndNight");
        if (NaviLog.isLogEnabled()) {
            NaviLog.debugWithTag("DayAndNight", "日出时间:" + remonTime.sunriseHour + ":" + remonTime.sunriseMinute + ";日落时间:" + remonTime.sundownHour + ":" + remonTime.sundownMinute);
        }
        long now = System.currentTimeMillis();
        // The Calendar starts at now and only the hour and minute are overwritten. Both instants
        // therefore fall on today and keep the current seconds and milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, remonTime.getSundownHour());
        calendar.set(Calendar.MINUTE, remonTime.getSundownMinute());
        // The sunset instant is read before the same Calendar is overwritten with the sunrise hour
        // and minute.
        long sunDown = calendar.getTimeInMillis();
        calendar.set(Calendar.HOUR_OF_DAY, remonTime.getSunriseHour());
        calendar.set(Calendar.MINUTE, remonTime.getSunriseMinute());
        long sunrise = calendar.getTimeInMillis();
        //日出前
        if (now <= sunrise) {
            return false;
        }
        //白天
        if (now < sunDown) {
            return true;
        }
        //日落后
        return false;
    }
}
