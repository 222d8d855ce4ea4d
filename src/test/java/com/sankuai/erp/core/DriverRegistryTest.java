/*
 * Brings up the bundle platform and connects a network printer through the printer bundle, then
 * checks the settings its driver was given. SaContext and BundlePlatform are initialised first,
 * and then the storage, log, horn and printer bundles are started, each with a null argument,
 * before the bundle's PrinterService is fetched. The printer's address is a real loopback server
 * socket. After connecting, the test finds the driver in the core PrinterService's driver list by
 * its puid and reads its instruction, bitmap and connection parameters and its instruction set.
 */
package com.sankuai.erp.core;

import android.app.Application;

import com.sankuai.erp.core.parser.instruction.EscFontInstructionSet;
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

import java.net.InetAddress;
import java.net.ServerSocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * A printer connected through the printer bundle gets its model's settings from the print
 * library's registries (ParameterRegistry, DriverInstructionSetRegistry).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class DriverRegistryTest {

    @Test
    public void networkPrinterGetsItsModelsRegisteredSettings() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SaContext.init(new SaConfig().setContext(app).setAppName("test"));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        new StorageActivator().startBundle(null);
        new LogActivator().startBundle(null);
        new HornActivator().startBundle(null);
        new PrinterActivator().startBundle(null);
        PrinterService service = BundlePlatform.getService(PrinterService.class);

        // Port 0 picks a free port on loopback with a backlog of 5; try-with-resources closes the
        // socket when the test ends.
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The puid is the host and port, and it is also the key used below to find the driver.
            String puid = "127.0.0.1:" + listener.getLocalPort();
            // the driver stays whether or not its status port answers
            service.connectPrinter(puid, "容大", "RP588").toBlocking().single();

            AbstractDriver<?> driver = null;
            // Written out in full because the bundle's PrinterService, imported above, has the
            // same simple name; if several drivers match, the last one wins.
            for (Driver each : com.sankuai.erp.core.PrinterService.getDrivers()) {
                if (puid.equals(each.getPuid())) {
                    // The cast gives access to the parameter fields that the asserts read
                    // directly.
                    driver = (AbstractDriver<?>) each;
                }
            }
            assertNotNull(driver);
            // ParameterRegistry.networkRp588: instruction buffer 450, bitmap buffer 450 every 20 ms,
            // monitor every 3000 ms; the rest at the annotations' defaults
            assertEquals(450, driver.mInstructionParameter.getBuffer());
            assertEquals(100, driver.mInstructionParameter.getTransmitPackageInterval());
            assertEquals(450, driver.mBitmapParameter.getBuffer());
            assertEquals(20, driver.mBitmapParameter.getTransmitPackageInterval());
            assertEquals(3000, driver.mConnectionParameter.getMonitorInterval());
            assertEquals(7000, driver.mConnectionParameter.getConnectTimeout());
            // DriverInstructionSetRegistry.rp588InstructionSet
            assertTrue(driver.mDriverInstructionSet.getEscInstructionSet() instanceof EscFontInstructionSet);
        }
    }
}
