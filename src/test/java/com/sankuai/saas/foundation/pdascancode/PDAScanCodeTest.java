/*
 * Starts the Horn and PDA scan bundles, then changes Robolectric's Build brand and manufacturer to
 * see which device the scan service and each vendor adapter take as a PDA. On an unrecognised
 * build the service reports no PDA and answers startScan through onScanFail before it returns,
 * which the callback records as text. A second test drives the EDub adapter with its scan
 * broadcast while no activity is started and expects the callback to hear nothing. The tests share
 * process-wide state, so their names fix which one first initialises SaContext and BundlePlatform.
 */
package com.sankuai.saas.foundation.pdascancode;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sankuai.saas.common.util.SaConfig;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.appevent.AppEventActivator;
import com.sankuai.saas.foundation.horn.HornActivator;
import com.sankuai.saas.foundation.pdascancode.pda.edub.EDubScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.idata.IDataScanCodeServiceImpl;
import com.sankuai.saas.foundation.pdascancode.pda.seuic.SeuicScanCodeServiceImpl;
import com.sankuai.saas.foundation.scancode.PDAScanCodeService;
import com.sankuai.saas.foundation.scancode.callback.PDAScanCallback;
import com.sankuai.saas.foundation.scancode.model.ScanResult;
import com.sankuai.saas.framework.BundleConfig;
import com.sankuai.saas.framework.BundlePlatform;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The PDA scan bundle: its service scans only on a device one of the vendor adapters recognises
 * by its build values; elsewhere every scan fails at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the first test sets SaContext and BundlePlatform up
public class PDAScanCodeTest {

    @Test
    public void scannerIsChosenByTheDeviceBuild() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised here first; the second test swallows the exception a repeated init throws.
        SaContext.init(new SaConfig().setContext(app));
        BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        HornActivator horn = new HornActivator();
        horn.startBundle(null);
        PDAScanCodeActivator pda = new PDAScanCodeActivator();
        pda.startBundle(null);
        try {
            // ShadowBuild changes the Build values the adapters read, so each isPDA call below
            // sees the values set just before it.
            ShadowBuild.setBrand("google");
            ShadowBuild.setManufacturer("Google");
            PDAScanCodeService service = BundlePlatform.getService(PDAScanCodeService.class);
            assertFalse(service.isPDA());
            // Both callbacks append to one list as strings, so a single check on its toString
            // proves one failure arrived and no result.
            List<String> failures = new ArrayList<>();
            service.startScan(new PDAScanCallback() {
                @Override
                public void onScanResult(ScanResult scanResult) {
                    failures.add("result " + scanResult.getCode());
                }

                @Override
                public void onScanFail(int code, String msg) {
                    failures.add(code + " " + msg);
                }
            });
            // The list prints as "[...]" with the failure's code and message joined by a space.
            assertEquals("[-1 当前设备不支持PDA扫码]", failures.toString());

            // the adapters' own rules: brand and manufacturer must both match
            ShadowBuild.setBrand("idata");
            ShadowBuild.setManufacturer("alps");
            // The idata brand with the alps manufacturer is accepted by the iData adapter and not
            // by the Seuic one.
            assertTrue(new IDataScanCodeServiceImpl().isPDA());
            assertFalse(new SeuicScanCodeServiceImpl().isPDA());
            ShadowBuild.setManufacturer("Google");
            // Same brand, other manufacturer: the iData adapter now refuses.
            assertFalse(new IDataScanCodeServiceImpl().isPDA());

            ShadowBuild.setBrand("AUTOID");
            ShadowBuild.setManufacturer("SEUIC");
            assertTrue(new SeuicScanCodeServiceImpl().isPDA());
            // The same service instance that said no earlier now says yes, so it checks the build
            // on each call rather than once at start.
            assertTrue(service.isPDA());
        } finally {
            // Bundles are stopped in the reverse order of starting.
            pda.stopBundle();
            horn.stopBundle();
        }
    }

    @Test
    public void theEDubScannerIgnoresAScanWhileTheAppIsInTheBackground() {
        Application app = RuntimeEnvironment.getApplication();
        // If SaContext.init throws, BundlePlatform.init is skipped as well, which holds only
        // because the first test by name has already set both.
        try {
            SaContext.init(new SaConfig().setContext(app));
            BundlePlatform.init(new BundleConfig.Builder().setContext(app).setDefaultScheme("shuguopai").build());
        } catch (RuntimeException alreadySet) {
            // both keep their first config for the whole process
        }
        AppEventActivator appEvent = new AppEventActivator();
        appEvent.startBundle(null);
        EDubScanCodeServiceImpl eDub = new EDubScanCodeServiceImpl();
        try {
            List<String> heard = new ArrayList<>();
            // startScan only registers the callback here; the scan itself comes later as a
            // broadcast.
            eDub.startScan(new PDAScanCallback() {
                @Override
                public void onScanResult(ScanResult scanResult) {
                    heard.add("result " + scanResult.getCode());
                }

                @Override
                public void onScanFail(int code, String msg) {
                    heard.add(code + " " + msg);
                }
            });
            // no activity is started, so the app is in the background
            app.sendBroadcast(new Intent("android.intent.action.SCANRESULT").putExtra("value", "6901234567892"));
            // Idling the main looper delivers the broadcast to any registered receiver before the
            // check.
            shadowOf(Looper.getMainLooper()).idle();
            // An empty list means neither onScanResult nor onScanFail ran.
            assertEquals("[]", heard.toString());
        } finally {
            // The adapter is released before app events stop, the reverse of setup.
            eDub.deinit();
            appEvent.stopBundle();
        }
    }
}
