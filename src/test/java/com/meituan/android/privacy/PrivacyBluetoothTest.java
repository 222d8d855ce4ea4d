package com.meituan.android.privacy;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;

import com.meituan.android.privacy.aop.MtBluetoothAdapterAOP;
import com.meituan.android.privacy.interfaces.MtBluetoothAdapter;
import com.meituan.android.privacy.interfaces.PermissionGuard;
import com.meituan.android.privacy.proxy.MtBluetoothLeScannerImpl2;
import com.meituan.android.privacy.interfaces.Privacy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The privacy SDK's Bluetooth adapter: calls go through to the device's adapter only while the
 * privacy permissions they need are granted.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrivacyBluetoothTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Privacy.createPermissionGuard().checkPermission(app, "BlueTooth", "test");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setAddress("00:11:22:33:44:55");
    }

    @Test
    public void theHookedAddressNeedsPhoneReadPermission() {
        // Without READ_PHONE_STATE the hook gets no address from the adapter.
        assertNull(MtBluetoothAdapterAOP.getAddress2(BluetoothAdapter.getDefaultAdapter()));

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        assertEquals("00:11:22:33:44:55", MtBluetoothAdapterAOP.getAddress2(BluetoothAdapter.getDefaultAdapter()));
    }

    @Test
    public void stateNeedsOnlyBluetoothButLeScanNeedsLocation() {
        MtBluetoothAdapter adapter = Privacy.createBluetoothAdapter("test");
        assertNotNull(adapter);
        // "BlueTooth" has no system permission behind it, so the state is read at once.
        assertTrue(adapter.isEnabled());
        assertEquals(BluetoothAdapter.STATE_ON, adapter.getState());

        BluetoothAdapter.LeScanCallback callback = (device, rssi, scanRecord) -> { };
        assertFalse(adapter.startLeScan(callback));

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(adapter.startLeScan(callback));
    }

    @Test
    public void aScanStopsAfterLocationIsWithdrawn() {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        shadowOf(app).grantPermissions(location);
        MtBluetoothLeScannerImpl2 scanner = new MtBluetoothLeScannerImpl2();
        ScanCallback callback = new ScanCallback() { };
        scanner.startScan("test", callback);
        assertEquals(1, shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().size());

        // Location is withdrawn in the settings; the next activity the app creates refreshes the
        // guard. Stopping needs only the admin permission, so it still ends the scan.
        shadowOf(app).denyPermissions(location);
        PermissionGuard.Instance.INSTANCE.getSys().refresh();
        scanner.stopScan("test", callback);
        assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
    }
}
