/*
 * Checks that AndroidDriverFactory picks a USB driver by whether the device is present in
 * UsbManager when the driver is created. The test starts the bundle platform and the printer
 * bundle, builds a USB printer device with Robolectric's USB classes and adds it to the shadow
 * UsbManager. It then asks the factory for a driver with the same brand, print type and USB type,
 * once while the device is attached and once after it is removed. The puid is computed once from
 * the device, so both calls ask about the same printer.
 */
package com.sankuai.erp.print.v2;

import android.app.Application;
import android.content.Context;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.sankuai.erp.core.Driver;
import com.sankuai.erp.core.bean.DriverBrand;
import com.sankuai.erp.core.bean.DriverType;
import com.sankuai.erp.core.bean.ExtraParam;
import com.sankuai.erp.core.bean.PrintType;
import com.sankuai.erp.print.utils.AndroidUsbDeviceUtils;
import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.horn.HornActivator;
import com.sankuai.saas.foundation.log.LogActivator;
import com.sankuai.saas.foundation.printer.PrinterActivator;
import com.sankuai.saas.foundation.printer.PrinterService;
import com.sankuai.saas.foundation.storage.StorageActivator;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The driver factory gives an attached MTPRT USB receipt printer the MT detector driver (status
 * read back over USB), and the plain USB driver once it is gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MtUsbDriverTest {

    @Test
    public void attachedMtprtUsbPrinterGetsTheDetectorDriver() {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app).setAppName("test"));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        new StorageActivator().startBundle(null);
        new LogActivator().startBundle(null);
        new HornActivator().startBundle(null);
        new PrinterActivator().startBundle(null);
        // the bundle starts the print SDK on its first use
        BundlePlatform.getService(PrinterService.class).isConnected("none");

        // An interface of the USB printer class, so the device presents itself as a printer.
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        // Two bulk endpoints with 64-byte packets; by the USB address rule, 0x01 is an OUT
        // endpoint and 0x81 (bit 7 set) is IN, which gives a path for reading status back.
        printer.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printer});
        // The device carries the printer configuration and a serial number, and the serial reader
        // below returns that same serial.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0fe6, 0x811e, 0, 0, 0, "MTPRT",
                "MTPRT-80", "1.0", new UsbConfiguration[]{configuration}, "SN1", false, false, false, false, false)
                .build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        UsbManager usbManager = (UsbManager) app.getSystemService(Context.USB_SERVICE);
        // The second argument grants the app permission for the device, so the factory sees it as
        // attached and usable.
        shadowOf(usbManager).addOrUpdateUsbDevice(device, true);
        // Computed before removal and reused afterwards, so the second call refers to a printer
        // that is no longer present.
        String puid = AndroidUsbDeviceUtils.getDeviceIdentifier(device);
        ExtraParam extraParam = new ExtraParam.Builder().build();

        Driver attached = AndroidDriverFactory.getInstance().createDriver(puid, DriverBrand.MTPRT,
                PrintType.ESC_THERMAL, DriverType.USB, extraParam);
        assertTrue(attached instanceof MtAndroidUsbDriver);

        // After this the puid is still valid, but UsbManager no longer lists the device.
        shadowOf(usbManager).removeUsbDevice(device);
        Driver detached = AndroidDriverFactory.getInstance().createDriver(puid, DriverBrand.MTPRT,
                PrintType.ESC_THERMAL, DriverType.USB, extraParam);
        assertFalse(detached instanceof MtAndroidUsbDriver);
        // Without the device the factory still returns a USB driver, just not the detector one.
        assertTrue(detached instanceof AndroidUsbDriver);
    }
}
