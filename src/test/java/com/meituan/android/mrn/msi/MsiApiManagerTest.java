/*
 * Builds MRNApiHookNode entries keyed by a dynamic value name, runs them all through the manager,
 * and then resolves value expressions against the stored results. An expression is the key,
 * optionally followed by => and a field of the answer. Without a field, the whole answer object is
 * returned. A key missing from the results is called on demand and its result is stored in the
 * caller's map. A key without the MSI prefix gives null and stores nothing.
 */
package com.meituan.android.mrn.msi;

import android.app.Application;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.msi.ApiPortalGlobalEnv;
import com.meituan.msi.api.cipher.CipherType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A bundle's dynamic values ("MSI.key => path") come from MSI calls that the MRN container makes
 * through MSI's portal: sync and async APIs answer with their data, a failing call gives no value.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MsiApiManagerTest {

    private MsiApiManager manager;

    @Before
    public void setUp() {
        // as the app's start does (CommonAppInitTask)
        ApiPortalGlobalEnv.init(RuntimeEnvironment.getApplication(), null);
        // @Before runs before each test, so the portal is set up before any manager call.
        manager = new MsiApiManager(new MRNBundle("rn_supermarket_orders", "1.0.0"));
    }

    /**
     * Every node gets the default scope. params may be null for an API that takes none.
     */
    private static MRNApiHookNode node(String name, boolean sync, JsonObject params) {
        MRNApiHookNode node = new MRNApiHookNode();
        node.name = name;
        node.scope = "default";
        node.isSync = sync;
        node.params = params;
        return node;
    }

    @Test
    public void dynamicValuesAreReadFromTheAnswersOfMsiCalls() {
        long before = System.currentTimeMillis();
        Map<String, MRNApiHookNode> nodes = new HashMap<>();
        // A sync node; its answer holds the deviceTime field read below.
        nodes.put("MSI.now", node("getCurrentTimeSync", true, null));
        JsonObject args = new JsonObject();
        args.addProperty("encryptStr", "order-7");
        args.addProperty("encryptKey", "key");
        args.addProperty("encryptType", CipherType.AES_ECB_TYPE);
        // An async node. fetchAll still returns with its result in place, as the asserts below
        // show.
        nodes.put("MSI.cipher", node("encrypt", false, args));

        Map<String, MRNApiHookResult> results = manager.fetchAll(nodes, null);
        assertTrue(results.get("MSI.now").isSuccess());
        assertTrue(results.get("MSI.cipher").isSuccess());

        // Spaces around the arrow are allowed: both key => field and key=>field resolve.
        Object time = manager.getDynamicValue("MSI.now => deviceTime", results, nodes, null);
        // The device time is taken during the call, so it cannot be earlier than the timestamp
        // read before fetchAll.
        assertTrue(((Number) time).longValue() >= before);
        Object cipherText = manager.getDynamicValue("MSI.cipher=>result", results, nodes, null);
        assertTrue(cipherText instanceof String);
        // The cipher text must differ from the plain input, which shows the API ran rather than
        // echoing its argument.
        assertNotEquals("order-7", cipherText);
    }

    @Test
    public void aValueWithoutAResultIsFetchedThenAndAFailedCallGivesNone() throws Exception {
        Map<String, MRNApiHookResult> results = new HashMap<>();
        // as the init props load it: on a worker thread, while the main thread runs the APIs
        // that ask for it
        Future<Object> fetched = Executors.newSingleThreadExecutor().submit(() ->
                // not configured: called by its name, async, in the default scope
                manager.getDynamicValue("MSI.getCurrentTime", results, new HashMap<>(), null));
        // The worker waits for an API answer that runs on the main looper. Robolectric's paused
        // main looper only runs when idled, so the test keeps advancing it until the future
        // completes.
        while (!fetched.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue(((JsonObject) fetched.get()).has("deviceTime"));
        // The on-demand fetch writes its result into the caller's map under the full key.
        assertTrue(results.get("MSI.getCurrentTime").isSuccess());

        // An unknown API still records a result, marked as failed, and the value is null.
        assertNull(manager.getDynamicValue("MSI.noSuchApi => a", results, new HashMap<>(), null));
        assertFalse(results.get("MSI.noSuchApi").isSuccess());
        assertNull(manager.getDynamicValue("store.id", results, new HashMap<>(), null));
        // Two entries, getCurrentTime and noSuchApi; the key without the MSI prefix added none.
        assertEquals(2, results.size());
    }
}
