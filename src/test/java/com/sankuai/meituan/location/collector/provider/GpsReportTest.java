/*
 * Feeds a GPS fix, an NMEA sentence and satellite counts into the report caches and checks the
 * fields they fill in. The first test serializes the cache's gpsInfo with SimpleJson, compresses
 * it through ReporterUtils into the location info file, and reads it back as CollectorGpsInfo. The
 * second round-trips 40 KB through compress and decompress. The third checks the collector cache's
 * DOP parsing and its validity flag on a 0,0 fix.
 */
package com.sankuai.meituan.location.collector.provider;

import android.app.Application;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.common.locate.MtLocation;
import com.meituan.android.common.locate.util.CIPStorageCenterFileAdapter;
import com.meituan.android.singleton.ContextSingleton;
import com.sankuai.meituan.location.collector.utils.Json.SimpleJson;
import com.sankuai.meituan.location.collector.utils.ReporterUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * A GPS fix and its NMEA/satellite status are recorded, written gzipped to the location info file
 * as JSON, and read back whole.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GpsReportTest {

    /**
     * Builds a gps fix with accuracy 8 and a gpsGotTime extra of 1234; the first test expects that
     * extra back in the gpsGotTime field.
     */
    private static MtLocation fix(double lat, double lng) {
        MtLocation l = new MtLocation("gps");
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(8f);
        Bundle extras = new Bundle();
        extras.putLong("gpsGotTime", 1234L);
        l.setExtras(extras);
        return l;
    }

    /**
     * Wraps a raw NMEA sentence in a GpsInfo, the form that dealGpsNmea takes.
     */
    private static GpsInfo nmea(String s) {
        GpsInfo info = new GpsInfo();
        info.nmea = s;
        return info;
    }

    @Test
    public void recordsFixAndWritesItToTheLocationInfoFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ContextSingleton.setContext(app);
        GpsReportInfoCache cache = new GpsReportInfoCache();
        cache.recordLocation(fix(39.9, 116.4));
        // In this GGA sentence the fix-quality field is 1 and HDOP is 0.9, which come back as
        // gpsStatus and hdop; its own position is not used, since latitude stays 39.9 from the
        // fix.
        cache.dealGpsNmea(nmea("$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47"));
        GpsInfo sats = new GpsInfo();
        sats.viewCount = 12;
        sats.availableCount = 7;
        // The counts of 12 satellites in view and 7 used come back as satelliteCount and
        // usedInFixCount.
        cache.dealGpsSatellites(sats);

        // the locate SDK's channel directory, which its storage makes before the collector runs
        CIPStorageCenter.requestFilePath(app, CIPStorageCenterFileAdapter.CHANNEL, null, CIPStorageConfig.STORAGE_ONLY).mkdirs();
        // The file must already exist once the channel directory is made, before anything is
        // written to it.
        File file = ReporterUtils.getLocationInfoFile(app);
        assertTrue(file.exists());
        // The JSON is encoded as UTF-8 and compressed; the read below reverses those steps,
        // decompressing and then decoding UTF-8.
        Files.write(file.toPath(), ReporterUtils.compress(new SimpleJson().serialize(cache.gpsInfo).getBytes("UTF-8")));
        // Decoding straight into CollectorGpsInfo requires the field names written from the
        // cache's gpsInfo to match that class.
        CollectorGpsInfo read = new SimpleJson().deserialize(
                new String(ReporterUtils.decompress(Files.readAllBytes(file.toPath())), "UTF-8"), CollectorGpsInfo.class);

        assertEquals(39.9, read.latitude, 1e-9);
        assertEquals(116.4, read.longitude, 1e-9);
        // valid is true for this nonzero fix, unlike the 0,0 fix in the last test.
        assertTrue(read.valid);
        assertEquals(1234L, read.gpsGotTime);
        assertEquals(0.9, read.hdop, 1e-9);
        assertEquals(1, read.gpsStatus);
        assertEquals(12, read.satelliteCount);
        assertEquals(7, read.usedInFixCount);
    }

    @Test
    public void infoLargerThanTheFirstBufferDecompressesWhole() {
        // 40 * 1024 gives 40960 bytes of a to z repeated; the round trip must return every byte in
        // order.
        byte[] data = new byte[40 * 1024];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ('a' + i % 26);
        }
        assertArrayEquals(data, ReporterUtils.decompress(ReporterUtils.compress(data)));
    }

    @Test
    public void collectorCacheTakesGsaDopsAndMarksEmptyFixInvalid() {
        ContextSingleton.setContext(RuntimeEnvironment.getApplication());
        // This is the collector's own cache, recorded through recordLocationInfo rather than
        // recordLocation.
        CollectorGpsReportInfoCache cache = new CollectorGpsReportInfoCache();
        // A fix at latitude 0 and longitude 0, which the cache marks as not valid.
        cache.recordLocationInfo(fix(0, 0));
        // In this GSA sentence the three values before the checksum are PDOP 2.5, HDOP 1.3 and
        // VDOP 2.1, each expected in the field of the same name.
        cache.dealGpsNmea(nmea("$GPGSA,A,3,04,05,,09,12,,,24,,,,,2.5,1.3,2.1*39"));

        assertEquals(false, cache.gpsInfo.valid);
        assertEquals(2.5, cache.gpsInfo.pdop, 1e-9);
        assertEquals(1.3, cache.gpsInfo.hdop, 1e-9);
        assertEquals(2.1, cache.gpsInfo.vdop, 1e-9);
    }
}
