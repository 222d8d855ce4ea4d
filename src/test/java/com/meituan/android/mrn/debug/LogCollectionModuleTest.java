/*
 * Drives the log-collection module from inside the debug page's own React context. The test starts
 * it with a config naming one collector, asks whether it is working, stops it, and then reads the
 * zip whose path the stop promise resolves with. The three calls share one Answer whose list fills
 * in call order, and stop settles off the test thread, so the test polls until three values
 * arrive. It then checks the runtime-environment log inside the zip, that the unzipped session
 * folder is gone, and that the module reports idle afterwards.
 */
package com.meituan.android.mrn.debug;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.WritableMap;
import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.debug.module.LogCollectionModule;
import com.meituan.android.mrn.engine.MRNInstanceManager;
import com.sankuai.scsx.common.ShadowDeviceFilesDir;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The debug page's log-collection module (in MRN's debug package): started with the collectors the
 * page asks for, it collects while the page works, and stopped it hands back one zip of what they
 * wrote, the session's raw files gone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceFilesDir.class)
public class LogCollectionModuleTest {

    @Test
    public void debugPageCollectsTheRuntimeEnvironmentIntoAZip() throws Exception {
        // Modules read the application context from this static holder, so it is set before the
        // page opens.
        AppContextGetter.setAppContext(RuntimeEnvironment.getApplication());
        CatalystInstance debugPage = MRNDebugPackageTest.openPage("mrn", "mrn-debug");
        LogCollectionModule logs = (LogCollectionModule) debugPage.getNativeModule(LogCollectionModule.MODULE_NAME);
        MRNDebugPackageTest.Answer answer = new MRNDebugPackageTest.Answer();
        // The engine id of the page's own instance is handed to the collector and later expected
        // back as the active engine.
        String engineId = MRNInstanceManager.getInstance().getMRNInstance("rn_mrn_mrn-debug").getEngineId();

        WritableMap options = Arguments.createMap();
        options.putString("engineId", engineId);
        WritableMap config = Arguments.createMap();
        // The config maps each collector's key to its options; runtime-env is the only collector
        // asked for here.
        config.putMap("runtime-env", options);
        logs.start(config, answer);
        logs.isWorking(answer);
        logs.stop(answer);
        // Polls every 50 ms for up to ten seconds; on timeout the get calls below fail with an
        // index error instead of hanging.
        long deadline = System.currentTimeMillis() + 10_000;
        while (answer.values.size() < 3 && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
        }

        // Values arrive in order: start resolves true, isWorking true, and stop resolves the zip's
        // path.
        assertEquals(true, answer.values.get(0));
        assertEquals(true, answer.values.get(1));
        File zip = new File((String) answer.values.get(2));
        List<String> names = new ArrayList<>();
        String runtimeEnv = null;
        try (ZipFile zipFile = new ZipFile(zip)) {
            for (ZipEntry entry : java.util.Collections.list(zipFile.entries())) {
                names.add(entry.getName());
                // Matched by suffix because the entry may sit under a session folder inside the
                // zip.
                if (entry.getName().endsWith("runtime-env.log")) {
                    runtimeEnv = read(zipFile.getInputStream(entry));
                }
            }
        }
        assertTrue(names.toString(), runtimeEnv != null);
        JSONObject env = new JSONObject(runtimeEnv);
        assertEquals(engineId, env.getJSONObject("ActiveEngineInfo").getString("id"));
        assertEquals("rn_mrn_mrn-debug", env.getJSONArray("EngineList").getJSONObject(0)
                .getJSONObject("bundle").getString("name"));
        // The raw folder is the zip's path with .zip removed, e.g. a zip at logs/s1.zip implies a
        // folder logs/s1.
        assertFalse("the session's raw files go once zipped",
                new File(zip.getParentFile(), zip.getName().replace(".zip", "")).exists());

        // Cleared so that index 0 holds only this isWorking answer.
        answer.values.clear();
        logs.isWorking(answer);
        assertEquals(false, answer.values.get(0));
    }

    /**
     * Reads the stream to its end in 4 KB chunks and decodes the bytes as UTF-8; closing the
     * caller's ZipFile also closes this entry stream.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
