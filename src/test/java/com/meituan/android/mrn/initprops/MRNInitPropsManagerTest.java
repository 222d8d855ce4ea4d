package com.meituan.android.mrn.initprops;

import android.os.Looper;

import com.google.gson.JsonElement;
import com.meituan.android.mrn.engine.MRNBundle;
import com.sankuai.saas.foundation.boot.CommonApplication;
import com.sankuai.saas.foundation.boot.InitManager;
import com.sankuai.saas.foundation.mrn.inittask.MRNInitTask;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A page's init props come from its bundle's init_properties files: a component's own file, or the
 * default file where that names the component; string values naming an MSI result are filled from
 * the MSI calls the file lists, and the load is reported to the monitoring service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class MRNInitPropsManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void startApp() {
        // as the app's start does: its init tasks, then MRN's (which gives MRN the app's provider)
        InitManager.getInstance().init((CommonApplication) RuntimeEnvironment.getApplication());
        MRNInitTask.initMRN();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private MRNBundle bundle(String name, String file, String json) throws Exception {
        File dir = folder.newFolder(name);
        Files.write(new File(dir, file).toPath(), json.getBytes(StandardCharsets.UTF_8));
        MRNBundle bundle = new MRNBundle(name, "1.0.0");
        bundle.bundlePath = dir.getPath();
        return bundle;
    }

    /** As the container does: start the load, then wait for the props while MSI answers on the main thread. */
    private static Map<String, Object> load(MRNBundle bundle, String component) throws Exception {
        MRNInitPropsResolver resolver = new MRNInitPropsResolver();
        resolver.startLatch();
        MRNInitPropsManager.getInstance().loadPropsAsync(bundle, component, null, resolver);
        Future<Map<String, Object>> props = Executors.newSingleThreadExecutor().submit(() ->
                resolver.waitForProps(null, bundle.name, bundle.version, component));
        while (!props.isDone()) {
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        return props.get();
    }

    @Test
    public void aPagesPropsAreReadFromItsBundlesFilesWithMsiValues() throws Exception {
        long before = System.currentTimeMillis();
        MRNBundle bundle = bundle("rn_supermarket_orders", "init_properties_home.json",
                "{\"initProps\":{\"title\":\"订单\",\"pageSize\":20,\"now\":\"MSI.now => deviceTime\"},"
                        + "\"hook\":{\"MSI.now\":{\"name\":\"getCurrentTimeSync\",\"scope\":\"default\",\"isSync\":true}}}");

        Map<String, Object> props = load(bundle, "home");

        assertEquals("订单", props.get("title"));
        assertEquals(20, ((JsonElement) props.get("pageSize")).getAsInt());
        assertTrue(((Number) props.get("now")).longValue() >= before);
        boolean reported = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MetricMonitor")) {
            reported |= item.msg.contains("MRNInitPropsSuccess=[1.0]") && item.msg.contains("component=home");
        }
        assertTrue(reported);

        // the default file serves only the components it names
        MRNBundle goods = bundle("rn_supermarket_goods", MRNInitPropsParser.DEFAULT_FILE_NAME,
                "{\"components\":[\"list\"],\"initProps\":{\"title\":\"商品\"}}");

        assertEquals("商品", load(goods, "list").get("title"));
        assertTrue(load(goods, "detail").isEmpty());
    }
}
