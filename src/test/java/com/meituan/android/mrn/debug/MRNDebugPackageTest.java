/*
 * Opens pages by standard container links and checks, through each page's React context, which
 * native modules the page gets and how those modules answer. openPage installs a bundle named rn_
 * biz _ entry and returns the page's catalyst instance. Answer records every promise outcome in
 * arrival order, so each step asserts against list indexes. One test runs the steps in a fixed
 * order on shared singletons: the environment step leaves the local-server environment in place,
 * and the app is marked debuggable before the metric, bridge, feature and install steps. The
 * install step serves a zip and config answers from an in-process HTTP server on the loopback
 * interface.
 */
package com.meituan.android.mrn.debug;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.MRNFeatureConfigManager;
import com.meituan.android.mrn.container.MRNStandardActivity;
import com.meituan.android.mrn.debug.module.AppProviderModule;
import com.meituan.android.mrn.debug.module.CIPSModule;
import com.meituan.android.mrn.debug.module.CityProviderModule;
import com.meituan.android.mrn.debug.module.IOModule;
import com.meituan.android.mrn.debug.module.MRNBundleInfoModule;
import com.meituan.android.mrn.debug.module.MRNBundleManagerModule;
import com.meituan.android.mrn.debug.module.MRNFeatureManagerModule;
import com.meituan.android.mrn.debug.module.MRNLoggerModule;
import com.meituan.android.mrn.debug.module.MRNObtainOptimizerNodeModule;
import com.meituan.android.mrn.debug.module.MRNStorageManagerModule;
import com.meituan.android.mrn.debug.module.MRNUpdaterModule;
import com.meituan.android.mrn.debug.websocket.MRNDebuggerBridgeModule;
import com.meituan.android.mrn.engine.MRNBundleEnvironment;
import com.meituan.android.mrn.debug.websocket.model.WebsocketMessage;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.monitor.MRNDashboard;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * MRN's debug page (bundle rn_mrn_mrn-debug, as the app's debug entry opens it) gets the debug
 * package through the ServiceLoader table's config provider for the app "mrn"; other pages don't.
 * Its modules answer the page's calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNDebugPackageTest {

    /**
     * Installs the bundle first so the container finds it during setup, then walks from the
     * instance through its React instance manager and current React context to the catalyst
     * instance, which requires the context to exist once setup returns. Biz mrn and entry
     * mrn-debug give rn_mrn_mrn-debug.
     */
    static CatalystInstance openPage(String biz, String entry) {
        MRNBundleManager.sharedInstance().installBundle(new MRNBundle("rn_" + biz + "_" + entry, "1.0.0"));
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("imeituan://www.meituan.com/standardmrn?mrn_biz="
                + biz + "&mrn_entry=" + entry + "&mrn_component=main"));
        MRNStandardActivity activity = Robolectric.buildActivity(MRNStandardActivity.class, intent).setup().get();
        return activity.getMRNInstance().getReactInstanceManager().getCurrentReactContext().getCatalystInstance();
    }

    /** What reaches a promise: the value, or the rejection's code. */
    public static final class Answer implements Promise {
        // settled from other threads too
        public final List<Object> values = new CopyOnWriteArrayList<>();

        @Override
        public void resolve(Object value) {
            // Every outcome is appended; each rejection is stored as text starting with reject, so
            // a test tells it apart from a resolved value by that prefix.
            values.add(value);
        }

        @Override
        public void reject(String code, String message) {
            values.add("reject " + code);
        }

        @Override
        public void reject(String code, Throwable throwable) {
            values.add("reject " + code);
        }

        @Override
        public void reject(String code, String message, Throwable throwable) {
            values.add("reject " + code);
        }

        @Override
        public void reject(Throwable throwable) {
            // With only a throwable there is no code, so the throwable's string form follows the
            // reject prefix.
            values.add("reject " + throwable);
        }
    }

    /**
     * Steps share the bundle manager, the environment and dashboard state, so their order matters;
     * e.g. the update-host step expects the product URL first, before it changes the environment
     * itself.
     */
    @Test
    public void debugPageModulesAnswerItsCalls() throws Exception {
        AppContextGetter.setAppContext(RuntimeEnvironment.getApplication());
        debugPageGetsTheDebugModules();
        updateHostFollowsTheChosenEnvironment();
        debuggableApp();
        // The debuggable flag set in the step just before is expected to make isDebug true.
        assertTrue(Environments.isDebug());
        bundleInfoGroupsTheReportedMetricsByName();
        loggedJsCallsGoOutWithTheNextPanelMessage();
        debugValueLetsEveryItemThroughAListConfig();
        bundleManagerInstallsABundleFromItsServer();
    }

    private void debugPageGetsTheDebugModules() {
        CatalystInstance debugPage = openPage("mrn", "mrn-debug");
        // Each listed module must be registered on the debug page; a missing one fails with its
        // name in the message.
        for (String name : new String[]{"MRNDebuggerBridge", MRNObtainOptimizerNodeModule.MODULE_NAME,
                AppProviderModule.MODULE_NAME, CIPSModule.MODULE_NAME, CityProviderModule.MODULE_NAME,
                IOModule.MODULE_NAME, MRNBundleInfoModule.MODULE_NAME, MRNFeatureManagerModule.MODULE_NAME,
                MRNLoggerModule.MODULE_NAME, "MRNScan", MRNStorageManagerModule.MODULE_NAME,
                MRNUpdaterModule.MODULE_NAME}) {
            assertNotNull("no module " + name, debugPage.getNativeModule(name));
        }
        // A page of another app (biz shop) gets no debug bridge, so the package is tied to the
        // debug page's app.
        assertNull(openPage("shop", "orders").getNativeModule("MRNDebuggerBridge"));

        // the page's storage calls: an option-less value, then one kept as user data
        CIPSModule cips = (CIPSModule) debugPage.getNativeModule(CIPSModule.MODULE_NAME);
        Answer answer = new Answer();
        // setString resolves true, and the plain getString reads back the host just set; the read
        // flagged as user-related finds nothing and falls back to its default none, so the list
        // reads true, the host, none.
        cips.setString("mrn_debug_test", "host", "10.0.0.2:8081", null, answer);
        cips.getString("mrn_debug_test", "host", "", null, answer);
        WritableMap userData = Arguments.createMap();
        userData.putBoolean("isUserRelated", true);
        cips.getString("mrn_debug_test", "host", "none", userData, answer);
        assertEquals("[true, 10.0.0.2:8081, none]", answer.values.toString());
    }

    private static void debuggableApp() {
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    }

    /** The update host follows the environment chosen on the debug page; a local server is the debug kit's host (its default until one is set). */
    private void updateHostFollowsTheChosenEnvironment() {
        // Three host reads follow, under product (the starting environment here), test and local
        // server; with no debug host set yet, the local one is the loopback default on port 8081.
        MRNUpdaterModule updater = (MRNUpdaterModule) openPage("mrn", "mrn-debug").getNativeModule(MRNUpdaterModule.MODULE_NAME);
        Answer answer = new Answer();
        updater.getCheckUpdateHost(answer);
        MRNBundleEnvironment.setEnvironment(RuntimeEnvironment.getApplication(), MRNBundleEnvironment.testEnvironment);
        updater.getCheckUpdateHost(answer);
        MRNBundleEnvironment.setEnvironment(RuntimeEnvironment.getApplication(), MRNBundleEnvironment.localServerEnvironment);
        updater.getCheckUpdateHost(answer);
        assertEquals(java.util.Arrays.asList(MRNBundleEnvironment.productServerUrl, MRNBundleEnvironment.testServerUrl, "http://127.0.0.1:8081/"),
                answer.values);
    }

    /** The debug page lists the metrics reported so far; reports under one name are joined. */
    private void bundleInfoGroupsTheReportedMetricsByName() {
        MRNBundleInfoModule info = (MRNBundleInfoModule) openPage("mrn", "mrn-debug").getNativeModule(MRNBundleInfoModule.MODULE_NAME);
        // Two page-load reports under one name, each with its own bundle tag, and one download
        // report with no tag.
        MRNDashboard.getInstance().appendTag("bundle", "rn_shop_orders").sendKV("MRNPageLoad", 30f);
        MRNDashboard.getInstance().sendKV("MRNBundleDownload", 1f);
        MRNDashboard.getInstance().appendTag("bundle", "rn_shop_goods").sendKV("MRNPageLoad", 60f);
        Answer answer = new Answer();
        // Both calls resolve a map keyed by metric name. The plain one joins values with a ---
        // line, so 30.0 and 60.0 become 30.0, ---, 60.0. The tagged one puts a label line before
        // each value, then its tags, and separates entries with a longer dashed line.
        info.getMoreBundleInfo(answer);
        info.getMoreBundleInfoWithParam(answer);

        com.facebook.react.bridge.ReadableMap plain = (com.facebook.react.bridge.ReadableMap) answer.values.get(0);
        assertEquals("30.0\n---\n60.0", plain.getString("MRNPageLoad"));
        assertEquals("1.0", plain.getString("MRNBundleDownload"));
        com.facebook.react.bridge.ReadableMap withTags = (com.facebook.react.bridge.ReadableMap) answer.values.get(1);
        assertEquals("指标值: 30.0\nbundle: rn_shop_orders\n-----------\n指标值: 60.0\nbundle: rn_shop_goods",
                withTags.getString("MRNPageLoad"));
    }

    /** Call timings the page's JS logs go out with the next panel message, once. */
    private void loggedJsCallsGoOutWithTheNextPanelMessage() throws Exception {
        // The bridge holds the logged call costs until a message is serialised.
        MRNDebuggerBridgeModule bridge = (MRNDebuggerBridgeModule) openPage("mrn", "mrn-debug").getNativeModule("MRNDebuggerBridge");
        WritableMap call = Arguments.createMap();
        call.putString("name", "MRNCIPSModule.getString");
        call.putDouble("cost", 12);
        com.facebook.react.bridge.WritableArray calls = Arguments.createArray();
        calls.pushMap(call);
        // Each entry carries the called function's name and its cost, here 12.
        bridge.logJSFunctionCallInfos(calls);

        WebsocketMessage message = new WebsocketMessage();
        message.mrnKey = "mrntest";
        message.argument = new WebsocketMessage.Argument();
        // Serialising the message takes the pending costs: the first toString carries them in the
        // first argument's jsFunctionCost list, and the second finds that field null, so each
        // logged call goes out once.
        org.json.JSONObject sent = new org.json.JSONObject(message.toString());
        org.json.JSONObject cost = sent.getJSONArray("arguments").getJSONObject(0).getJSONArray("jsFunctionCost").getJSONObject(0);
        assertEquals("MRNCIPSModule.getString", cost.getString("name"));
        assertEquals(12, cost.getInt("cost"));
        assertTrue(new org.json.JSONObject(message.toString()).getJSONArray("arguments").getJSONObject(0).isNull("jsFunctionCost"));
    }

    /** On the debug page a list config's debug value can be "every item", which the page reads back as such. */
    private void debugValueLetsEveryItemThroughAListConfig() {
        String key = "mrn.debug_test.bundle_white_list";
        // Registered with a list-of-strings type and an empty default list, so without a debug
        // value no bundle name would be in the list.
        MRNFeatureConfigManager.registerConfig(key, new com.google.gson.reflect.TypeToken<List<String>>() {
        }.getType(), java.util.Collections.emptyList(), "mrn_debug_test", "bundles let through");
        MRNFeatureManagerModule features = (MRNFeatureManagerModule) openPage("mrn", "mrn-debug")
                .getNativeModule(MRNFeatureManagerModule.MODULE_NAME);
        Answer answer = new Answer();
        // Sets the all-items marker as the debug value; setDebugValue resolves true, and the
        // registration info reports the marker back unchanged.
        features.setDebugValue(key, MRNFeatureManagerModule.CONTAINS_ALL_LIST_VALUE, answer);
        features.getRegistrationInfoByKey(key, answer);

        assertEquals(Boolean.TRUE, answer.values.get(0));
        assertEquals(MRNFeatureManagerModule.CONTAINS_ALL_LIST_VALUE,
                ((com.facebook.react.bridge.ReadableMap) answer.values.get(1)).getString("value"));
        // The stored value then counts as containing any name, e.g. rn_shop_orders, which no list
        // entry ever named.
        assertTrue(((List<?>) MRNFeatureConfigManager.instance.getValueStorage(key).getValue()).contains("rn_shop_orders"));
    }

    /**
     * The debug page installs a bundle the config server describes (dio* fields): the archive is
     * fetched from its url, checked against its zip md5 and unpacked, with the bundle it depends on,
     * and its registered components are read back; an archive whose md5 differs is refused and nothing is installed.
     */
    private void bundleManagerInstallsABundleFromItsServer() throws Exception {
        // Builds an in-memory archive with one index.js whose registerComponent call names orders,
        // the component getRegisteredComponents later reports.
        java.io.ByteArrayOutputStream zip = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(zip)) {
            out.putNextEntry(new java.util.zip.ZipEntry("index.js"));
            out.write("AppRegistry.registerComponent('orders', () => Orders);".getBytes("UTF-8"));
            out.closeEntry();
        }
        final byte[] archive = zip.toByteArray();
        // Lower-case hex MD5 of the archive bytes, two digits per byte, the form the dioZipMD5
        // field carries.
        StringBuilder md5 = new StringBuilder();
        for (byte b : java.security.MessageDigest.getInstance("MD5").digest(archive)) {
            md5.append(String.format("%02x", b));
        }
        // Port 0 lets the system pick a free port on the loopback address; the URLs below read it
        // back through getAddress.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        // Serves the same archive for every fetch, so the main bundle, its dependency and the
        // mismatching install all download identical bytes.
        server.createContext("/rn_shop_stock.zip", exchange -> {
            exchange.sendResponseHeaders(200, archive.length);
            exchange.getResponseBody().write(archive);
            exchange.close();
        });
        // the debug link's lookups: the exact one knows no 3.0.0 (no body), the name-wide one lists it
        server.createContext("/config/mrn/getSingle", exchange -> json(exchange, "{\"code\":0}"));
        // Lists one bundle, rn_shop_stock 3.0.0, whose archive is the same zip with the same MD5.
        server.createContext("/config/mrn/bundle", exchange -> json(exchange, "{\"code\":0,\"body\":{\"bundles\":["
                + "{\"bundleName\":\"rn_shop_stock\",\"version\":\"3.0.0\",\"dioMD5\":\"\",\"dioZipMD5\":\"" + md5
                + "\",\"dioUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/rn_shop_stock.zip\"}]}}"));
        server.start();
        // The finally block stops the server even when an assertion fails, releasing the port.
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/rn_shop_stock.zip";
            MRNBundleManagerModule manager = (MRNBundleManagerModule) openPage("mrn", "mrn-debug")
                    .getNativeModule(MRNBundleManagerModule.MODULE_NAME);
            Answer answer = new Answer();
            // The main bundle lists its dependency under meta in the same dio form, and both point
            // at the same archive and MD5.
            WritableMap withDependency = dioBundle("rn_shop_stock", "2.0.0", url, md5.toString());
            com.facebook.react.bridge.WritableArray meta = Arguments.createArray();
            meta.pushMap(dioBundle("rn_shop_common", "1.0.0", url, md5.toString()));
            withDependency.putArray("meta", meta);
            manager.installBundle(withDependency, answer);
            manager.getRegisteredComponents("rn_shop_stock", "2.0.0", answer);
            // Same archive, but a different expected MD5: the install rejects and leaves version
            // 2.0.1 absent.
            manager.installBundle(dioBundle("rn_shop_stock", "2.0.1", url, "0123456789abcdef0123456789abcdef"), answer);

            // Results in order: the install resolves a map with the bundle name, the component
            // read resolves a list holding orders, and the refused install adds reject text ending
            // in archive md5 mismatch.
            assertEquals("rn_shop_stock", ((com.facebook.react.bridge.ReadableMap) answer.values.get(0)).getString("name"));
            assertEquals(java.util.Collections.singletonList("orders"),
                    ((com.facebook.react.bridge.ReadableArray) answer.values.get(1)).toArrayList());
            assertTrue(answer.values.get(2).toString().endsWith("archive md5 mismatch"));
            assertNull(MRNBundleManager.sharedInstance().getBundle("rn_shop_stock", "2.0.1"));
            assertNotNull("the bundle it depends on is installed too", MRNBundleManager.sharedInstance().getBundle("rn_shop_common", "1.0.0"));
            // Blocks on the first bundle the download emits; its version 3.0.0 can only come from
            // the name-wide list, since the single lookup answers with a code alone.
            assertEquals("3.0.0", MRNTestUtils.downloadSpecifiedBundle("rn_shop_stock", "3.0.0",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/").toBlocking().first().version);
        } finally {
            server.stop(0);
        }
    }

    /**
     * Sends the body as UTF-8 JSON with its exact byte length as a fixed-length response, then
     * closes the exchange.
     */
    private static void json(com.sun.net.httpserver.HttpExchange exchange, String body) throws java.io.IOException {
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    /**
     * Builds a bundle description in the form the config server sends, with dioMD5 left blank and
     * the archive's expected MD5 in dioZipMD5.
     */
    private static WritableMap dioBundle(String name, String version, String url, String zipMd5) {
        WritableMap bundle = Arguments.createMap();
        bundle.putString("bundleName", name);
        bundle.putString("version", version);
        bundle.putString("dioUrl", url);
        bundle.putString("dioMD5", "");
        bundle.putString("dioZipMD5", zipMd5);
        return bundle;
    }
}
