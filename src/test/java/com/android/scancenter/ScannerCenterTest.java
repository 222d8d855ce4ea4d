package com.android.scancenter;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.setting.ScanSetting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerCenterTest {

    @Test
    public void aScanWithTheAdapterOffIsRefusedBeforeItStarts() {
        final List<String> events = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        BleScanCallback callback = new BleScanCallback() {
            @Override
            public void onDeviceOnMainThread(BleDevice device) {
                events.add("device");
            }

            @Override
            public void onBatchResult(List<BleDevice> list) {
                events.add("batch");
            }

            @Override
            public void onDeviceFound(BleDevice device) {
                events.add("found");
            }

            @Override
            public void onScanError(Exception e) {
                events.add("error");
                errors.add(e);
            }

            @Override
            public void onStart(boolean success) {
                events.add("start " + success);
            }
        };
        ScanSetting setting = new ScanSetting(1, 1, "shelf",
                new ScanSetting.ScanConfig(10_000L, null),
                new ScanSetting.BatchSetting(false, 0L),
                new ScanSetting.ScanCallBackSetting(6, 16, true, true));

        ScannerCenter.startScan(RuntimeEnvironment.getApplication(), setting, callback, "lib-blescan");

        assertEquals("[start false, error]", events.toString());
        assertEquals(BleDisableScanError.class, errors.get(0).getClass());
        assertTrue(!ScannerCenter.isScanning("lib-blescan"));
    }
}
