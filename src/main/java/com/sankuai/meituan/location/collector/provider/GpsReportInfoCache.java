/*
 * Keeps one CollectorGpsInfo snapshot filled from three sources: recordLocation copies the fix
 * fields and caches the location, dealGpsNmea takes DOP values and fix status from NMEA text, and
 * dealGpsSatellites copies satellite counts. Each method writes only the fields it can supply, so
 * the snapshot builds up across calls made in any order. The NMEA and satellite methods overwrite
 * a field only with a positive value, so a missing or failed reading keeps the earlier one.
 */
package com.sankuai.meituan.location.collector.provider;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.location.collector.ContextHolder;
import com.sankuai.meituan.location.collector.utils.LocationUtils2;

public class GpsReportInfoCache {

    final String tag = "CollectorGpsReportInfoCache ";

    /**
     * Created in the constructor and shared by all three update methods, each of which checks it
     * for null before writing.
     */
    CollectorGpsInfo gpsInfo;
    // 缓存gps location
    MtLocation location;

    public GpsReportInfoCache() {
        gpsInfo = new CollectorGpsInfo();
    }

    /*
     * 处理gpsLocation。
     * */
    public void recordLocation(MtLocation location) {
        if (location == null) {
            LogUtils.a(tag + "recordLocationInfo location null");
            return;
        }

        // The location is cached before the null check on gpsInfo, so it is kept even when no
        // fields get copied.
        this.location = location;
        if (gpsInfo == null) {
            LogUtils.a(tag + "recordLocationInfo collectorGpsInfo null");
            return;
        }

        gpsInfo.accuracy = location.getAccuracy();
        gpsInfo.altitude = location.getAltitude();
        gpsInfo.bearing = location.getBearing();
        gpsInfo.speed = location.getSpeed();
        gpsInfo.time = location.getTime();
        gpsInfo.latitude = location.getLatitude();
        gpsInfo.longitude = location.getLongitude();
        gpsInfo.valid = LocationUtils2.isValid(ContextHolder.getContext(), location);
        // Uses the monotonic time since boot rather than wall-clock time; the time field keeps the
        // fix's own timestamp.
        gpsInfo.receiveTime = SystemClock.elapsedRealtime();
        Bundle bundle = location.getExtras();
        // Left at 0 when the extras have no "gpsGotTime" entry.
        gpsInfo.gpsGotTime = bundle.getLong("gpsGotTime", 0L);
    }

    /*
     * dealGpsNmea
     * 解析gps nmea串，主要是获取hdop，pdop，vdop, gpsstatus数据
     *
     * GGA有效要求
     * 定位状态≠0
     * nmea.contains("GGA")
     * 解析GGA格式的nmea串，获取HDOP***
     *
     * GSA有效要求
     * nmea.contains("GSA")
     * 解析GSA格式的nmea串，获取HDOP***，pdop，vdop
     * 若GGA解析出错，则不再解析GSA
     * */
    public void dealGpsNmea(GpsInfo gpsNmea) {
        if (gpsInfo == null) {
            LogUtils.a(tag + "dealGpsSatellites dealGpsNmea null");
            return;
        }

        if (gpsNmea == null) {
            LogUtils.a(tag + "dealGpsNmea nema null");
            return;
        }

        if (TextUtils.isEmpty(gpsNmea.nmea)) {
            LogUtils.a(tag + "dealGpsNmea nema.nmea null");
            return;
        }

        // Each value starts at -1 and is copied only if it ends up positive, so an absent or
        // unparsed field never overwrites a stored one.
        double pDop = -1;
        double hDop = -1;
        double vDop = -1;
        int gpsStatus = -1;
        boolean ggaParseFailed = false;

        try {
            if (gpsNmea.nmea.contains("GGA")) {
                String[] tmp = gpsNmea.nmea.split(",");
                // In a GGA sentence, index 6 is the fix status and index 8 is HDOP. A sentence
                // that is too short returns before anything is stored.
                if (tmp.length < 9) {
                    LogUtils.a(tag + "dealGpsNmea $GPGGA have not HDOP");
                    return;
                }

                LogUtils.a(tag + "tmp[8] " + tmp[8] + " tmp[6] " + tmp[6]);
                hDop = parseDop(tmp[8]);
                // A status of 0 (no fix) is parsed but not stored, because of the check for a
                // positive value further down.
                gpsStatus = Integer.parseInt(tmp[6]);
            }
        } catch (Throwable e) {
            // If HDOP parsed but the status did not, that HDOP is still stored; only the GSA step
            // is skipped.
            ggaParseFailed = true;
        }

        try {
            // Splits the whole string again, so text holding both GGA and GSA has its GSA HDOP
            // replace the GGA one.
            if (!ggaParseFailed && gpsNmea.nmea.contains("GSA")) {
                String[] tmp = gpsNmea.nmea.split(",");
                if (tmp.length < 17) {
                    // This return also throws away any values already taken from GGA.
                    LogUtils.a(tag + "dealGpsNmea $GPGGA have not HDOP");
                    return;
                }

                LogUtils.a(tag + "tmp[15] " + tmp[15] + " tmp[16] " + tmp[16] + " tmp[17] " + (tmp.length > 17 ? tmp[17] : ""));
                hDop = parseDop(tmp[16]);
                // VDOP is read only when there is an 18th field; for "...,1.8,1.0,1.5*3A" its
                // checksum is removed, giving 1.5.
                if (tmp.length > 17) {
                    vDop = parseDop(tmp[17]);
                }
                pDop = parseDop(tmp[15]);
            }
        } catch (Throwable e) {}

        if (hDop > 0) {
            gpsInfo.hdop = hDop;
        }

        if (pDop > 0) {
            gpsInfo.pdop = pDop;
        }

        if (vDop > 0) {
            gpsInfo.vdop = vDop;
        }

        if (gpsStatus > 0) {
            gpsInfo.gpsStatus = gpsStatus;
        }

        LogUtils.a(tag + "dealGpsNmea collectorGpsInfo.hdop " + gpsInfo.hdop + " collectorGpsInfo.pdop " + gpsInfo.pdop
                + " collectorGpsInfo.vdop " + gpsInfo.vdop + " collectorGpsInfo.gpsstatus " + gpsInfo.gpsStatus);
    }

    /*
     * dealGpsSatellites
     * 处理卫星
     * */
    public void dealGpsSatellites(GpsInfo gpsInfo) {
        if (gpsInfo == null) {
            LogUtils.a(tag + "dealGpsSatellites gpsSatellites null");
            return;
        }

        if (this.gpsInfo == null) {
            LogUtils.a(tag + "dealGpsSatellites collectorGpsInfo null");
            return;
        }

        // A count of zero is ignored, so an empty satellite report keeps the previous counts.
        if (gpsInfo.viewCount > 0) {
            this.gpsInfo.satelliteCount = gpsInfo.viewCount;
        }
        if (gpsInfo.availableCount > 0) {
            this.gpsInfo.usedInFixCount = gpsInfo.availableCount;
        }

        LogUtils.a(tag + "collectorGpsInfo.satenum " + this.gpsInfo.satelliteCount + " collectorGpsInfo.usedinfixnum "
                + this.gpsInfo.usedInFixCount + " gpsSatellites.view " + gpsInfo.viewCount
                + " gpsSatellites.available " + gpsInfo.availableCount);
    }

    /**
     * Keeps DOP within 0.5 to 99.9; for example, 0.2 becomes 0.5 and 150 becomes 99.9.
     */
    private double clampDop(double dop) {
        if (dop > 99.9) {
            return 99.9;
        } else if (dop < 0.5) {
            return 0.5;
        } else {
            return dop;
        }
    }

    private double parseDop(String dopNmea) {
        if (TextUtils.isEmpty(dopNmea)) {
            // A result of 0.0 means no value, and callers do not store it.
            return 0.0;
        }

        String nmea;
        nmea = dopNmea.trim();
        if (TextUtils.isEmpty(nmea)) {
            LogUtils.a("str after trim is empty");
            return 0.0;
        }

        // The part after '*' is the checksum and is not part of the value. For example, "1.2*3A"
        // gives 1.2, and "*3A" gives 0.0.
        String[] dopStrs = nmea.split("\\*");
        if (dopStrs.length > 1) {
            double dop = 0.0;
            try {
                if (dopStrs[0].length() == 0) {
                    //NOT CALC
                } else {
                    dop = clampDop(Double.parseDouble(dopStrs[0]));
                }
            } catch (Throwable ignore) {
            }
            return dop;
        } else {
            // With no '*', a non-numeric field throws here, and dealGpsNmea's try blocks catch it.
            return clampDop(Double.parseDouble(nmea));
        }
    }

}
