/*
 * Initialises MatrixWiFi with an IMatrixWiFi that returns fixed values (scanning off, null
 * location and log). It then reads the default params of RetrofitService and checks that the
 * DEVICE_ID entry is AppInfo.getDeviceIdOrUuid() and is not AppInfo.appVersion.
 */
package com.meituan.banma.matrix.wifi.net;

import android.app.Application;

import com.meituan.banma.base.common.AppInfo;
import com.meituan.banma.matrix.wifi.IMatrixWiFi;
import com.meituan.banma.matrix.wifi.MatrixWiFi;
import com.meituan.banma.matrix.wifi.entity.LocationInfo;
import com.meituan.banma.matrix.wifi.log.ILog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

/** The default params of a report name the device by its id, not by the app's version. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RetrofitServiceTest {

    @Test
    public void deviceIdParamIsTheDevicesId() {
        // MatrixWiFi is initialised before the default params are read on the line after this
        // call.
        MatrixWiFi.getInstance().init(RuntimeEnvironment.getApplication(), new IMatrixWiFi() {
            public long mtUserId() { return 1L; }
            public String mtUserToken() { return "token"; }
            public long eUserId() { return 0L; }
            public String eUserToken() { return ""; }
            public long bizUserId() { return 1L; }
            public int channelId() { return 1; }
            public int cityId() { return 1; }
            public int wifiScanPeriod() { return 60; }
            public int dataReportInterval() { return 600; }
            // Scanning is switched off here; the test only needs the params.
            public boolean wifiScanSwitch() { return false; }
            public LocationInfo location() { return null; }
            public ILog log() { return null; }
            public int appState() { return 1; }
        });
        String deviceId = RetrofitService.getInstance().getDefaultParams().get(RetrofitService.DEVICE_ID);
        // This rules out the version value directly, on top of the equality check with the device
        // id below.
        assertNotEquals(AppInfo.appVersion, deviceId);
        assertEquals(AppInfo.getDeviceIdOrUuid(), deviceId);
    }
}
