package com.meituan.metrics.common;

import android.app.Application;

import com.meituan.snare.Snare;
import com.sankuai.common.utils.JsonStorage;
import com.sankuai.common.utils.ProcessUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * While the background-exception monitor runs, a Java crash is stored in the process's state at
 * once, with its type and time, before the process ends.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BgExceptionCrashTest {

    @Test
    public void aJavaCrashIsStoredAtOnceWithItsTypeAndTime() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BgExceptionTest.startMetricsAfter(app, System.currentTimeMillis() - 60_000);
        String stateFile = app.getFilesDir().getAbsolutePath() + "/tombstone/"
                + ProcessUtils.getCurrentProcessName() + ".stat";
        // the start's check of the previous process is done once it has saved this process's fresh state
        for (int i = 0; i < 50 && !JsonStorage.get(app, stateFile).contains("\"exp_type\":\"NULL\""); i++) {
            Thread.sleep(100);
        }
        Snare.getInstance().start();
        Thread.UncaughtExceptionHandler snareHandler = Thread.getDefaultUncaughtExceptionHandler();
        long before = System.currentTimeMillis();

        try {
            snareHandler.uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (Throwable ignored) {
            // the handler that Snare hands the crash on to may rethrow
        }

        JSONObject state = new JSONObject(JsonStorage.get(app, stateFile));
        assertEquals(state.toString(), "JAVA_CRASH", state.getString("exp_type"));
        assertTrue(state.toString(), state.getLong("exception_time") >= before);
    }
}
