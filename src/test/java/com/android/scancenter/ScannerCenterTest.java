/*
 * Drives ScannerCenter.startScan under Robolectric's Bluetooth shadows and checks which
 * BleScanCallback events follow. Two tests enable the adapter, grant location and scan permissions
 * and start a scan. They then feed results straight into the platform ScanCallback that the shadow
 * scanner holds, and idle the loopers so posted delivery runs. The third leaves the adapter off
 * and expects the scan to be refused with an error. Each callback is recorded as a short string,
 * so the order of events is asserted as one list.
 */
package com.android.scancenter;

import com.android.scancenter.scan.callback.BleScanCallback;
import com.android.scancenter.scan.data.BleDevice;
import com.android.scancenter.scan.exception.BleDisableScanError;
import com.android.scancenter.scan.setting.ScanSetting;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.Looper;

import com.android.scancenter.scan.fliter.FilterResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerCenterTest {

    /**
     * Records each callback as text with the device address, in arrival order, so both delivery
     * paths can be told apart.
     */
    static class Recorder implements BleScanCallback {
        final List<String> events = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();

        @Override
        public void onDeviceOnMainThread(BleDevice device) {
            events.add("main " + device.getDevice().getAddress());
        }

        @Override
        public void onBatchResult(List<BleDevice> list) {
            events.add("batch");
        }

        @Override
        public void onDeviceFound(BleDevice device) {
            events.add("found " + device.getDevice().getAddress());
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
    }

    @Test
    public void aStartedScanDeliversTheDevicesItsFilterAccepts() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        // Granted before startScan, so the start is expected to succeed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        Recorder recorder = new Recorder();
        // The filter accepts only the first address, returning a FilterResult for it and null for
        // any other device.
        ScanSetting setting = new ScanSetting(1, 2, "shelf",
                new ScanSetting.ScanConfig(0L, device -> "AA:BB:CC:DD:EE:01".equals(device.getDevice().getAddress())
                        ? new FilterResult<>(device, false) : null),
                new ScanSetting.BatchSetting(false, 0L),
                new ScanSetting.ScanCallBackSetting(6, 16, true, true));

        ScannerCenter.startScan(RuntimeEnvironment.getApplication(), setting, recorder, "lib-blescan");
        // onStart is expected at once, before any result arrives.
        assertEquals("[start true]", recorder.events.toString());

        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        // The shadow keeps the callback the library registered, so results can be pushed into it
        // as the platform would.
        ScanCallback platform = scanner.getActiveScans().get(0).scanCallback();
        // parseFromBytes is not public SDK API, hence the reflection; the same record is reused
        // for every result.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, new Object[]{new byte[]{0x02, 0x01, 0x06}});
        // The third result repeats the first address, yet the expected events hold that device
        // once.
        for (String address : new String[]{"AA:BB:CC:DD:EE:01", "AA:BB:CC:DD:EE:02", "AA:BB:CC:DD:EE:01"}) {
            platform.onScanResult(1, new ScanResult(adapter.getRemoteDevice(address), record, -60, 1L));
        }
        // Several rounds, since work run on one looper may post more work to another.
        for (int i = 0; i < 5; i++) {
            ShadowLooper.idleMainLooper();
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }

        // Found and then main-thread delivery for the accepted device; the second address never
        // appears.
        assertEquals("[start true, found AA:BB:CC:DD:EE:01, main AA:BB:CC:DD:EE:01]", recorder.events.toString());
        ScannerCenter.stopScan(setting, "lib-blescan");
        // stopScan is expected to unregister the platform scan.
        assertTrue(scanner.getActiveScans().isEmpty());
    }

    @Test
    public void aDeviceInLimitedDiscoverableModeIsDelivered() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.enable();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.BLUETOOTH_SCAN);
        Recorder recorder = new Recorder();
        // This filter accepts every device.
        ScanSetting setting = new ScanSetting(1, 2, "pairing", new ScanSetting.ScanConfig(0L, device -> new FilterResult<>(device, false)),
                new ScanSetting.BatchSetting(false, 0L), new ScanSetting.ScanCallBackSetting(6, 16, true, true));
        ScannerCenter.startScan(RuntimeEnvironment.getApplication(), setting, recorder, "lib-blescan");

        ScanCallback platform = shadowOf(adapter.getBluetoothLeScanner()).getActiveScans().get(0).scanCallback();
        // This record differs from the first test's only in its last byte.
        ScanRecord record = (ScanRecord) ScanRecord.class.getMethod("parseFromBytes", byte[].class)
                .invoke(null, new Object[]{new byte[]{0x02, 0x01, 0x05}});
        platform.onScanResult(1, new ScanResult(adapter.getRemoteDevice("AA:BB:CC:DD:EE:03"), record, -60, 1L));
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }

        // Copied to a string before stopScan, so nothing stopping triggers can change what is
        // asserted.
        String events = recorder.events.toString();
        ScannerCenter.stopScan(setting, "lib-blescan");
        assertEquals("[start true, found AA:BB:CC:DD:EE:03, main AA:BB:CC:DD:EE:03]", events);
    }

    @Test
    public void aScanWithTheAdapterOffIsRefusedBeforeItStarts() {
        final List<String> events = new ArrayList<>();
        final List<Exception> errors = new ArrayList<>();
        // Records the same events as Recorder, without addresses.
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
        // The adapter is never enabled in this test.
        ScanSetting setting = new ScanSetting(1, 1, "shelf",
                new ScanSetting.ScanConfig(10_000L, null),
                new ScanSetting.BatchSetting(false, 0L),
                new ScanSetting.ScanCallBackSetting(6, 16, true, true));

        ScannerCenter.startScan(RuntimeEnvironment.getApplication(), setting, callback, "lib-blescan");

        // onStart(false) comes before the error, and no device event is expected.
        assertEquals("[start false, error]", events.toString());
        assertEquals(BleDisableScanError.class, errors.get(0).getClass());
        // The refused scan leaves nothing running under the name passed to startScan.
        assertTrue(!ScannerCenter.isScanning("lib-blescan"));
    }
}
