/*
 * Installs a bundle record in the shared bundle manager, launches the standard page activity from
 * a view intent whose query names business, entry and component, and then inspects the React
 * instance that page built. Three things are checked on that one instance: the toast module is
 * reachable on the bridge under its own name constant, at least one view manager is a progress
 * manager, and a synchronous MSI call for the current time answers code 200 with a device time no
 * earlier than a timestamp taken just before the call.
 */
package com.meituan.android.mrn.shell;

import android.content.Intent;
import android.net.Uri;

import com.facebook.react.bridge.CatalystInstance;
import com.google.gson.JsonParser;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.uimanager.ViewManager;
import com.meituan.android.mrn.components.MRNProgressManager;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.module.MRNToastModule;
import com.meituan.android.mrn.module.msi.MSIBridgeModule;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An MRN page's React instance is built with MRN's main package: its modules are there by name,
 * its progress view manager is registered, and a call to the MSI bridge module answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNMainPackageTest {

    @Test
    public void pageInstanceHoldsTheMainPackageModulesAndReachesMsi() {
        // Registered before the activity is built, so the shop/orders page named in the intent has
        // a bundle under this name when it starts.
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_shop_orders", "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz=shop&mrn_entry=orders&mrn_component=list"));
        // setup() takes the activity through create, start and resume, and only then is the React
        // instance read from it.
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();

        ReactInstanceManager reactInstance = activity.getMRNInstance().getReactInstanceManager();
        CatalystInstance bridge = reactInstance.getCurrentReactContext().getCatalystInstance();
        // instanceof is false for null too, so this one assert fails whether the module is absent
        // or of another type.
        assertTrue(bridge.getNativeModule(MRNToastModule.MODULE_NAME) instanceof MRNToastModule);
        boolean progressView = false;
        for (ViewManager manager : reactInstance.getViewManagers()) {
            // The |= keeps the flag true once any manager matches; the loop does not stop early.
            progressView |= manager instanceof MRNProgressManager;
        }
        assertTrue(progressView);
        // The cast throws if "MSIModule" names another type; a null would pass the cast and fail
        // only at syncInvoke.
        MSIBridgeModule msi = (MSIBridgeModule) bridge.getNativeModule("MSIModule");

        // Read before the call, so a device time taken during the call passes: before=1000 and
        // deviceTime=1003 passes, while a zero or stale time fails.
        long before = System.currentTimeMillis();
        String answer = msi.syncInvoke("{\"name\":\"getCurrentTimeSync\",\"scope\":\"default\"}");
        assertEquals(200, JsonParser.parseString(answer).getAsJsonObject().get("code").getAsInt());
        assertTrue(JsonParser.parseString(answer).getAsJsonObject().getAsJsonObject("data")
                .get("deviceTime").getAsLong() >= before);
    }
}
