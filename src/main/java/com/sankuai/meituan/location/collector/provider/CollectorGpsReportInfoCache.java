/*
 * Keeps the latest location fix and one CollectorGpsInfo record that three entry points update in
 * place. recordLocationInfo copies the fix's position, motion and timing. dealGpsNmea parses DOP
 * values and fix quality from GGA and GSA sentences. dealGpsSatellites copies satellite counts.
 * Each update overwrites only the fields it has a usable value for, so the record can mix values
 * from different calls in any order.
 */
package com.sankuai.meituan.location.collector.provider;

import android.os.SystemClock;
import android.text.TextUtils;

import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.LogUtils;
import com.sankuai.meituan.location.collector.LocationCollector;

/** Caches the latest GPS fix together with DOP and satellite info parsed from NMEA. */
public class CollectorGpsReportInfoCache {

  MtLocation lastLocation;

  CollectorGpsInfo gpsInfo;
  final String logPrefix = "CollectorGpsReportInfoCache ";
  static final double MAX_HDOP_VALUE = 99.9;
  static final double MIN_HDOP_VALUE = 0.5;

  public CollectorGpsReportInfoCache() {
    gpsInfo = new CollectorGpsInfo();
  }

  public void recordLocationInfo(MtLocation l) {
    if (l == null) {
      LogUtils.d(logPrefix + "recordLocationInfo location null");
      return;
    }

    // Stored before the gpsInfo check, so lastLocation is updated even when the record is not.
    lastLocation = l;

    if (gpsInfo == null) {
      LogUtils.d(logPrefix + "recordLocationInfo collectorGpsInfo null");
      return;
    }

    gpsInfo.accuracy = l.getAccuracy();
    gpsInfo.altitude = l.getAltitude();
    gpsInfo.bearing = l.getBearing();
    gpsInfo.speed = l.getSpeed();
    gpsInfo.time = l.getTime();
    gpsInfo.latitude = l.getLatitude();
    gpsInfo.longitude = l.getLongitude();
    gpsInfo.valid = com.sankuai.meituan.location.collector.utils.LocationUtils2.isValid(LocationCollector.getMyContext(), l);
    // receiveTime counts from device boot, while time comes from the fix itself, so the two are on
    // different clocks.
    gpsInfo.receiveTime = SystemClock.elapsedRealtime();
    // gpsGotTime is 0 when the extra is absent.
    gpsInfo.gpsGotTime = l.getExtras().getLong("gpsGotTime", 0);
  }

  public void dealGpsNmea(GpsInfo nema) {
    String each[];
    double hdop;
    double pdop;
    double vdop;
    int status;

    if (gpsInfo == null) {
      LogUtils.d(logPrefix + "dealGpsSatellites dealGpsNmea null");
      return;
    }
    if (nema == null) {
      LogUtils.d(logPrefix + "dealGpsNmea nema null");
      return;
    }
    if (TextUtils.isEmpty(nema.nmea)) {
      LogUtils.d(logPrefix + "dealGpsNmea nema.nmea null");
      return;
    }

    // -1 marks a value as not parsed; only positive results are written later, so a failed or
    // blank field keeps the previous stored value.
    hdop = -1;
    pdop = -1;
    vdop = -1;
    status = -1;

    try {
      // Matching is by substring, so any talker prefix is accepted; in GGA, field 6 is the fix
      // quality and field 8 is the HDOP.
      if (nema.nmea.contains("GGA")) {
        each = nema.nmea.split(",");
        if (each.length < 9) {
          LogUtils.d(logPrefix + "dealGpsNmea $GPGGA have not HDOP");
          return;
        }
        LogUtils.d(logPrefix + "tmp[8] " + each[8] + " tmp[6] " + each[6]);

        hdop = parseDop(each[8]);
        // An empty or non-numeric fix-quality field throws here; the outer catch swallows it, and
        // the HDOP parsed just before is still stored.
        status = Integer.parseInt(each[6]);
      }

      // In GSA, fields 15, 16 and 17 are PDOP, HDOP and VDOP; the last field may carry the
      // "*checksum" suffix, which parseDop strips.
      if (nema.nmea.contains("GSA")) {
        each = nema.nmea.split(",");
        if (each.length < 17) {
          LogUtils.d(logPrefix + "dealGpsNmea $GPGGA have not HDOP");
          return;
        }
        LogUtils.d(
                logPrefix
                        + "tmp[15] "
                        + each[15]
                        + " tmp[16] "
                        + each[16]
                        + " tmp[17] "
                        + (each.length > 17 ? each[17] : ""));

        // Text that contains both tags has this HDOP replace the one from GGA; if this parse
        // throws, PDOP and VDOP stay unparsed.
        hdop = parseDop(each[16]);
        // PDOP is only read once VDOP was parsed or found missing
        try {
          if (each.length > 17) {
            vdop = parseDop(each[17]);
          }
          try {
            pdop = parseDop(each[15]);
          } catch (Throwable ex) {
          }
        } catch (Throwable ex) {
        }
      }
    } catch (Throwable ex) {
    }

    // A blank field parses to 0, which fails these checks, so it never erases a stored DOP.
    if (hdop > 0) {
      gpsInfo.hdop = hdop;
    }
    if (pdop > 0) {
      gpsInfo.pdop = pdop;
    }
    if (vdop > 0) {
      gpsInfo.vdop = vdop;
    }

    // A fix quality of 0 is not stored, so gpsStatus keeps its last positive value.
    if (status > 0) {
      gpsInfo.gpsStatus = status;
    }

    LogUtils.d(
            logPrefix
                    + "dealGpsNmea collectorGpsInfo.hdop "
                    + gpsInfo.hdop
                    + " collectorGpsInfo.pdop "
                    + gpsInfo.pdop
                    + " collectorGpsInfo.vdop "
                    + gpsInfo.vdop
                    + " collectorGpsInfo.gpsstatus "
                    + gpsInfo.gpsStatus);
  }

  /**
   * Returns 0 for blank input. Otherwise the result is clamped to [0.5, 99.9]. Text with '*' gives
   * the number before it and ignores the hex checksum after it, so "1.5*1F" gives 1.5; an empty or
   * bad number before '*' gives 0. Without '*', a bad number throws to the caller.
   */
  private double parseDop(String tmp) {
    double zhi;
    String[] parts;

    if (TextUtils.isEmpty(tmp)) {
      return 0;
    }

    String str = tmp.trim();
    if (TextUtils.isEmpty(str)) {
      LogUtils.d("str after trim is empty");
      return 0;
    }

    zhi = 0;
    parts = str.split("\\*");
    if (parts.length > 1) {
      // The part after '*' is the sentence checksum; an empty or bad part before it leaves 0.
      try {
        if (parts[0].length() != 0) {
          zhi = clampDop(Double.parseDouble(parts[0]));
        }
      } catch (Throwable ex) {
      }

      return zhi;
    }
    return clampDop(Double.parseDouble(str));
  }

  /**
   * Example: 0.3 gives 0.5 and 120 gives 99.9. The bounds are named for HDOP but apply to PDOP and
   * VDOP as well.
   */
  private double clampDop(double input) {
    if (input > MAX_HDOP_VALUE) {
      return MAX_HDOP_VALUE;
    }
    if (input < MIN_HDOP_VALUE) {
      return MIN_HDOP_VALUE;
    }
    return input;
  }

  public void dealGpsSatellites(GpsInfo gpsSatellites) {
    if (gpsSatellites == null) {
      LogUtils.d(logPrefix + "dealGpsSatellites gpsSatellites null");
      return;
    }
    if (gpsInfo == null) {
      LogUtils.d(logPrefix + "dealGpsSatellites collectorGpsInfo null");
      return;
    }
    // Zero counts are skipped, so the last nonzero counts remain after the satellites are lost.
    if (gpsSatellites.viewCount > 0) {
      gpsInfo.satelliteCount = gpsSatellites.viewCount;
    }
    if (gpsSatellites.availableCount > 0) {
      gpsInfo.usedInFixCount = gpsSatellites.availableCount;
    }
    LogUtils.d(
            logPrefix
                    + "collectorGpsInfo.satenum "
                    + gpsInfo.satelliteCount
                    + " collectorGpsInfo.usedinfixnum "
                    + gpsInfo.usedInFixCount
                    + " gpsSatellites.view "
                    + gpsSatellites.viewCount
                    + " gpsSatellites.available "
                    + gpsSatellites.availableCount);
  }
}
