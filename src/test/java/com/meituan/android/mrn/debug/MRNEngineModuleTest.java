/*
 * Opens the debug page and a second page for biz "shop" and entry "orders", then drives the debug
 * page's engine module and collects its outcomes in one Answer. The listing is read first,
 * covering both engines and the debug engine's record. The ids read from it feed the destroy, info
 * and debuggable calls, whose outcomes are checked in call order after the main looper runs. The
 * engine records and a second listing then show what changed.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.debug.module.MRNEngineModule;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The debug page's engine module (in MRN's debug package) lists the engines of the open pages with
 * the engine's records of them, refuses to destroy one a page still shows unless forced, and
 * switches a page's engine to the debug server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNEngineModuleTest {

    private static final String DEBUG_BUNDLE = "rn_mrn_mrn-debug";

    @Test
    public void debugPageListsAndActsOnRunningEngines() {
        AppContextGetter.setAppContext(RuntimeEnvironment.getApplication());
        // Its engine is the first entry of the listing read below.
        CatalystInstance debugPage = MRNDebugPackageTest.openPage("mrn", "mrn-debug");
        MRNDebugPackageTest.openPage("shop", "orders");
        MRNEngineModule engines = (MRNEngineModule) debugPage.getNativeModule(MRNEngineModule.MODULE_NAME);
        MRNDebugPackageTest.Answer answer = new MRNDebugPackageTest.Answer();

        engines.getRunningEngines(answer);
        ReadableArray running = (ReadableArray) answer.values.get(0);
        assertEquals(2, running.size());
        ReadableMap debugEngine = running.getMap(0);
        assertEquals(DEBUG_BUNDLE, debugEngine.getMap("bundle").getString("name"));
        assertEquals("main", debugEngine.getString("currentModuleName"));
        assertEquals("USED", debugEngine.getString("status"));
        // One page shows this engine, so its reference count is 1.
        assertEquals(1, debugEngine.getInt("referenceCount"));
        assertEquals("新引擎", debugEngine.getString("fetchBridgeType"));
        assertEquals("", debugEngine.getString("mrn_base_version"));
        assertTrue(debugEngine.getArray("nativeModules").toArrayList().contains(MRNEngineModule.MODULE_NAME));

        String debugId = debugEngine.getString("id");
        String ordersId = running.getMap(1).getString("id");
        answer.values.clear();
        // Without force, an engine that a page still shows is refused with WRONG_OPERATION.
        engines.destroyEngineById(debugId, false, answer);
        // Even when forced, an unknown id is rejected with MISSING, while reading its info gives
        // NOT_FOUND.
        engines.destroyEngineById("no-such-engine", true, answer);
        engines.getEngineInfoById("no-such-engine", answer);
        // Of these three calls only the last, "0" with a host, is answered true; the first two get
        // NOT_FOUND.
        engines.makeEngineDebuggable(debugId, "0", "", answer);
        engines.makeEngineDebuggable(debugId, "1", "10.0.0.2:8081", answer);
        engines.makeEngineDebuggable(debugId, "0", "10.0.0.2:8081", answer);
        // The switch to the debug host takes effect on the main looper, so the host and the
        // instance's developer support are checked after this.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // When forced, the orders page's engine is destroyed even though the page still shows it,
        // and its record is removed.
        engines.destroyEngineById(ordersId, true, answer);

        assertEquals(Arrays.<Object>asList("reject WRONG_OPERATION", "reject MISSING", "reject NOT_FOUND",
                "reject NOT_FOUND", "reject NOT_FOUND", true, true), answer.values);
        assertEquals("10.0.0.2:8081", BundleDebugServerHostManager.instance.getDebugHttpHost());
        MRNInstance debugInstance = MRNInstanceManager.getInstance().getInstanceById(debugId);
        assertTrue("the page's engine now has developer support", debugInstance.isDevSupportEnabled());
        assertNull("a destroyed engine leaves the engine's records", MRNInstanceManager.getInstance().getInstanceById(ordersId));

        answer.values.clear();
        engines.getRunningEngines(answer);
        // Only the debug page's engine is left.
        assertEquals(1, ((ReadableArray) answer.values.get(0)).size());
    }
}
