/*
 * Each bridge handler is built from the registry by method name and attached to a host whose
 * context is the test application and whose activity is null. It is then run, and the test waits
 * for the JSON it sends back. Between calls, the cases grant a permission or turn on a system
 * feature in the shadowed application and check how the reply changes.
 */
package com.dianping.titans.js.jshandler;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;

import com.dianping.titans.js.JsHandlerFactory;
import com.dianping.titans.js.JsHost;
import com.dianping.titans.js.jshandler.ble.StopScanDataJsHandler;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web container's contact-list and BLE stop-scan handlers, looked up by method name in the
 * container's registry as a page's bridge call is: contacts are read only with the permission,
 * and stopping a scan first checks that the device can scan at all.
 */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeHandlersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * A new handler instance is made for every call. The callback's JSON is passed back through
     * the AtomicReference, and the latch holds this method until the callback fires.
     */
    private JSONObject call(String method) throws Exception {
        BaseJsHandler handler = JsHandlerFactory.getJsHandlerClass(method).newInstance();
        final CountDownLatch done = new CountDownLatch(1);
        final AtomicReference<JSONObject> result = new AtomicReference<>();
        handler.attach(new JsHost() {
            @Override
            public Activity getActivity() {
                return null;
            }

            @Override
            public Context getContext() {
                return app;
            }

            @Override
            public String getUrl() {
                return "https://example.com/page";
            }
        }, new BaseJsHandler.JsBean(), (callbackId, json) -> {
            result.set(json);
            done.countDown();
        });
        handler.exec();
        // await returns false after five seconds without a callback, so a handler that never
        // replies fails here instead of returning null.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return result.get();
    }

    /**
     * Robolectric starts with READ_CONTACTS not granted, so the first call must get the failure
     * reply.
     */
    private void contactListNeedsThePermission() throws Exception {
        JSONObject denied = call("getContactList");
        assertFalse(denied.getBoolean("authorized"));
        assertEquals("fail", denied.getString("status"));
        assertEquals("-100", denied.getString("errorCode"));

        // The grant stays on the shared application for the rest of the test, so the denied case
        // has to run before it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
        JSONObject granted = call("getContactList");
        assertTrue(granted.getBoolean("authorized"));
        assertEquals("success", granted.getString("status"));
        // The test stores no contacts, so an authorized read yields an empty list.
        assertEquals(0, granted.getJSONArray("contactList").length());
        assertEquals("1.1.0", granted.getString("_apiVersion"));
    }

    private void stopScanNeedsABluetoothLeDevice() throws Exception {
        // This first checks that the name resolves to the stop-scan class, so the error codes
        // below come from that handler.
        assertEquals(StopScanDataJsHandler.class, JsHandlerFactory.getJsHandlerClass("stopScanData"));
        // The shadowed package manager does not report FEATURE_BLUETOOTH_LE yet, so the reply
        // carries 7.
        assertEquals(7, call("stopScanData").getInt("errorCode"));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // With the feature on, the reply carries a different code, 547, so the device check no
        // longer stops the call.
        assertEquals(547, call("stopScanData").getInt("errorCode"));
    }

    /**
     * The app can be created once per JVM, so the cases run in one test.
     */
    @Test
    public void bridgeCallsRunThroughTheRegistry() throws Exception {
        contactListNeedsThePermission();
        stopScanNeedsABluetoothLeDevice();
    }
}
