/*
 * Each test builds a HornFile once EnvContext holds the application context, and counts
 * notifications through one IHornFileListener. That listener is added before each test and removed
 * after it, so the static registry does not carry it into the next test. A cached copy is seeded
 * under "horn_" plus the file name, and pushes arrive through HornConfigs.put after
 * register(null).
 */
package com.sankuai.xm.base.hornconfig;

import android.app.Application;

import com.meituan.android.common.horn2.HornConfigs;
import com.sankuai.xm.base.ElephantSharedPreference;
import com.sankuai.xm.base.EnvContext;
import com.sankuai.xm.extend.IHornFileListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;

/**
 * A Horn config file of the IM SDK: its cached copy is read once, a pushed change is parsed,
 * persisted and told to the listeners registered on the listener service, and an unchanged push
 * is ignored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HornFileTest {

    /**
     * JUnit builds a new instance per test, so this count starts at zero each time.
     */
    private final AtomicInteger changes = new AtomicInteger();
    private final IHornFileListener listener = new IHornFileListener() {
        @Override
        public void onHornFileChanged() {
            changes.incrementAndGet();
        }
    };

    @Before
    public void setUp() {
        EnvContext.getInstance().setContext(RuntimeEnvironment.getApplication());
        HornFile.addListener(listener);
    }

    @After
    public void tearDown() {
        HornFile.removeListener(listener);
    }

    @Test
    public void loadReadsTheCachedCopyOnce() {
        ElephantSharedPreference.getInstance().putString("horn_cached", "{\"a\":\"1\",\"b\":2}");
        HornFile file = new HornFile("cached");

        file.load();
        file.load();

        assertEquals("1", file.getValue("a"));
        // A non-string JSON value comes back as its text, so the number 2 reads as "2".
        assertEquals("2", file.getValue("b"));
        // A key that is absent from the parsed JSON reads as an empty string, not null.
        assertEquals("", file.getValue("missing"));
        // Two load calls give one notification, so the second call must not report a change.
        assertEquals(1, changes.get());
    }

    @Test
    public void pushedChangeIsParsedPersistedAndToldOnce() {
        HornFile file = new HornFile("pushed");
        file.register(null);
        // Reset after register so that only the pushes below are counted.
        changes.set(0);

        HornConfigs.put("pushed", "{\"switch\":true}");
        // An identical second push must not count as a change, so exactly one change is expected.
        HornConfigs.put("pushed", "{\"switch\":true}");

        assertEquals("true", file.getValue("switch"));
        // The pushed text is stored as it was sent, under the same "horn_" key that load reads.
        assertEquals("{\"switch\":true}", ElephantSharedPreference.getInstance().getString("horn_pushed", ""));
        assertEquals(1, changes.get());
    }

    @Test
    public void aConfigDeliveredAgainAfterItWasRemovedIsReadAgain() {
        HornFile file = new HornFile("again");
        file.register(null);

        HornConfigs.put("again", "{\"switch\":true}");
        // A null push removes the config, and the key then reads as empty.
        HornConfigs.put("again", null);
        assertEquals("", file.getValue("switch"));
        // This text matches the first push, but the removal lies between them, so it must be read
        // again rather than skipped as unchanged.
        HornConfigs.put("again", "{\"switch\":true}");

        assertEquals("true", file.getValue("switch"));
    }
}
