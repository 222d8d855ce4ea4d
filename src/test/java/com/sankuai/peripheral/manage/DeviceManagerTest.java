/*
 * Drives the DeviceManager singleton against Robolectric's shadow USB manager. attach adds a fake
 * UsbDevice with a name and a product name. Each test registers ProbeChecker instances: on a fake
 * device a checker probes a connection, and on an attached adapter it records its id and answers
 * from the product name. A listener added in setUp pushes every onDeviceChanged call onto a
 * blocking queue, and nextEvent waits for the next entry. The tests therefore read one event after
 * each registration or refresh before going on. They cover identifying an attached adapter, the
 * order checkers run in and the dropping of an invalid one, and the re-check of a device that
 * reports itself in use.
 */
package com.sankuai.peripheral.manage;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import com.sankuai.peripheral.config.ConfigCenter;
import com.sankuai.peripheral.context.PeriCtxProvider;
import com.sankuai.peripheral.manage.check.DeviceCheckManager;
import com.sankuai.peripheral.manage.check.DeviceChecker;
import com.sankuai.peripheral.manage.check.InvalidCheckerException;
import com.sankuai.peripheral.manage.constant.CheckPriority;
import com.sankuai.peripheral.manage.constant.CnxError;
import com.sankuai.peripheral.manage.constant.Configs;
import com.sankuai.peripheral.manage.constant.DeviceStatus;
import com.sankuai.peripheral.manage.constant.DeviceType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowUsbManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The device manager lists the USB-to-serial adapters that the USB host holds and has its check manager
 * identify each with the registered checkers (PeriCtxProvider, from the manifest, gives it the app).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DeviceManagerTest {

    /**
     * Each entry is status, device name and KnownDevice, which is null when nothing identified the
     * device; the blocking queue lets nextEvent wait with a timeout.
     */
    private final BlockingQueue<Object[]> events = new LinkedBlockingQueue<>();
    /**
     * Ids of checkers that reached the answer step for an attached adapter, in call order.
     */
    private final List<String> asked = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() {
        // As Android does at the app's start (Robolectric's tests leave the manifest's providers to the test).
        Robolectric.buildContentProvider(PeriCtxProvider.class).create();
        ConfigCenter.setConfig(Configs.PLAN_KEY, Configs.NEW_PLAN);
        DeviceManager.getInstance().addListener(new DeviceListener() {
            @Override
            public void onDeviceChanged(DeviceStatus status, Device dev, KnownDevice knownDevice) {
                // Only the device name is kept, so assertions compare paths such as
                // "/dev/bus/usb/001/002".
                events.add(new Object[]{status, dev.deviceName, knownDevice});
            }
        });
    }

    private static void attach(String name, String product) {
        UsbManager usbManager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // UsbDevice has no public constructor, so the shadow framework creates it and its private
        // name fields are set by reflection.
        UsbDevice device = Shadow.newInstanceOf(UsbDevice.class);
        ReflectionHelpers.setField(device, "mName", name);
        ReflectionHelpers.setField(device, "mProductName", product);
        ShadowUsbManager shadowUsbManager = shadowOf(usbManager);
        // The second argument grants permission, so the manager can list the device.
        shadowUsbManager.addOrUpdateUsbDevice(device, true);
    }

    private Object[] nextEvent() throws InterruptedException {
        // A null after 10 seconds means no check result arrived, and the test fails with that
        // message.
        Object[] event = events.poll(10, TimeUnit.SECONDS);
        assertTrue("no check result", event != null);
        return event;
    }

    /**
     * A checker that reads the port when it probes (ONLY_READ) or also writes (READ_WRITE); on an attached
     * adapter (no serial transport on this host) it answers from the product name.
     */
    private class ProbeChecker extends DeviceChecker {
        /**
         * When true, the fake-device probe writes 4 bytes after reading them.
         */
        private final boolean writes;
        /**
         * Returned only for a device whose product name equals its deviceName; null never
         * identifies anything.
         */
        private final KnownDevice answer;

        ProbeChecker(String id, int priority, boolean writes, KnownDevice answer) {
            super(id, priority);
            this.writes = writes;
            this.answer = answer;
        }

        @Override
        protected KnownDevice doCheck(Device device) throws CnxException {
            // The fake-device path opens an exclusive connection, reads 4 bytes with a 100 ms
            // timeout, optionally writes, and returns null, so the probe itself never identifies.
            if (FakeDevice.isFakeDevice(device.deviceName)) {
                DeviceConnection cnx = DeviceManager.getInstance().createConnectionFor(device, new Exclusive("check", "probe", "test"));
                cnx.bulkRead(new byte[4], 0, 4, 100);
                if (writes) {
                    cnx.bulkWrite(new byte[4], 0, 4, 100);
                }
                return null;
            }
            // Recorded before answering, so a checker that throws in answer still appears in
            // asked.
            asked.add(getUniqueId());
            return answer(device);
        }

        protected KnownDevice answer(Device device) throws CnxException {
            // For example, an answer named "scale-1" is returned for a device whose product is
            // "scale-1" and gives null for "printer-1".
            return answer != null && answer.deviceName.equals(device.productName) ? answer : null;
        }
    }

    @Test
    public void registeredCheckerIdentifiesAttachedAdapter() throws Exception {
        attach("/dev/bus/usb/001/002", "plate-1");
        DeviceManager manager = DeviceManager.getInstance();
        // Registering starts a check of the attached adapters; its outcome arrives as the next
        // event.
        manager.registerChecker(new ProbeChecker("plate", CheckPriority.NORMAL, false,
                new KnownDevice(DeviceType.SMART_PLATE, "plate-1")));

        Object[] event = nextEvent();
        // The check triggered by registration is reported with FORCE_REFRESH status.
        assertEquals(DeviceStatus.FORCE_REFRESH, event[0]);
        assertEquals("/dev/bus/usb/001/002", event[1]);
        assertEquals(DeviceType.SMART_PLATE, ((KnownDevice) event[2]).deviceType);
        // The result is also stored on the manager's device entry, not only sent to listeners.
        assertEquals(DeviceType.SMART_PLATE, manager.getDevices().get(0).knownDevice.deviceType);
    }

    /**
     * Read-only checkers go before those that write, whatever their own priority; the first answer wins;
     * a checker that reports itself invalid is dropped.
     */
    @Test
    public void checkersRunByModeThenPriorityAndInvalidOnesAreDropped() throws Exception {
        attach("/dev/bus/usb/001/003", "scale-1");
        DeviceManager manager = DeviceManager.getInstance();
        manager.registerChecker(new ProbeChecker("writer", CheckPriority.LOW, true,
                new KnownDevice(DeviceType.SCALE, "scale-1")));
        // Each registration's event is drained here so that the event read after forceRefresh is
        // the refresh's own.
        nextEvent();
        manager.registerChecker(new ProbeChecker("reader", CheckPriority.HIGH, false, null));
        nextEvent();
        manager.registerChecker(new ProbeChecker("broken", CheckPriority.LOW, false, null) {
            @Override
            protected KnownDevice answer(Device device) {
                throw new InvalidCheckerException("gone");
            }
        });
        nextEvent();
        manager.registerChecker(new ProbeChecker("late", CheckPriority.HIGH, true, null));
        nextEvent();

        // The registration checks already added ids, "broken" among them, so the list is emptied
        // to hold only the refresh's calls.
        asked.clear();
        manager.forceRefresh(manager.getDevices().get(0));
        Object[] event = nextEvent();
        assertEquals(DeviceType.SCALE, ((KnownDevice) event[2]).deviceType);
        // "broken" is gone after throwing InvalidCheckerException, and "writer" answers "scale-1",
        // which ends the run.
        assertEquals(java.util.Arrays.asList("reader", "writer"), asked);
    }

    /** A device that is busy is checked again later; until then the device counts as pending. */
    @Test
    public void busyDeviceIsCheckedAgain() throws Exception {
        attach("/dev/bus/usb/001/004", "printer-1");
        // A one-element array lets the anonymous checker flip the flag, since captured locals must
        // be final.
        final boolean[] busy = {true};
        DeviceManager.getInstance().registerChecker(new ProbeChecker("busy", CheckPriority.NORMAL, false,
                new KnownDevice(DeviceType.PRINTER, "printer-1")) {
            @Override
            protected KnownDevice answer(Device device) throws CnxException {
                if (busy[0]) {
                    busy[0] = false;
                    // Only the first answer throws DEVICE_IN_USE; the flag is cleared first, so
                    // the re-check falls through to the normal answer.
                    throw new CnxException(CnxError.DEVICE_IN_USE);
                }
                return super.answer(device);
            }
        });

        Object[] first = nextEvent();
        // The in-use check reports no known device and leaves the path pending.
        assertNull(first[2]);
        assertTrue(DeviceCheckManager.isPending("/dev/bus/usb/001/004"));
        // This second event comes from the manager's own later re-check, with no further call from
        // the test.
        Object[] second = nextEvent();
        assertEquals(DeviceType.PRINTER, ((KnownDevice) second[2]).deviceType);
        assertFalse(DeviceCheckManager.isPending("/dev/bus/usb/001/004"));
    }
}
