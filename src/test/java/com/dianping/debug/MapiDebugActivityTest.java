/*
 * Drives the debug activity under Robolectric twice. First the log threshold is raised above every
 * level, and creating the activity must already leave it finishing. Then at DEBUG it must stay
 * open, each switch must start from MapiConfig's current value, and one click must flip that
 * value. Log.minLevel is static and shared, so its value is saved here and put back after every
 * test.
 */
package com.dianping.debug;

import android.app.Application;
import android.widget.Switch;

import com.dianping.dataservice.mapi.R;
import com.dianping.dataservice.mapi.utils.MapiConfig;
import com.dianping.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The mapi debug screen: it closes at once unless logging is on; its switches show and set the
 * mapi settings.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MapiDebugActivityTest {

    /**
     * Read when the test instance is built, before the test body changes the static threshold, so
     * tearDown restores the value in force before this test.
     */
    private final int level = Log.minLevel;

    @After
    public void tearDown() {
        Log.minLevel = level;
    }

    @Test
    public void switchesSetTheMapiSettings() {
        // A threshold of Integer.MAX_VALUE sits above DEBUG, and with it create() alone must
        // already leave the activity finishing.
        Log.minLevel = Integer.MAX_VALUE;
        assertTrue(Robolectric.buildActivity(MapiDebugActivity.class).create().get().isFinishing());

        Log.minLevel = Log.DEBUG;
        // setup() runs the whole create, start and resume sequence, so the layout exists before
        // findViewById is called.
        ActivityController<MapiDebugActivity> controller = Robolectric.buildActivity(MapiDebugActivity.class).setup();
        MapiDebugActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        boolean forceSign = MapiConfig.getInstance().isForceSign();
        // Each settings row holds its switch under the same inner id, so the row is found first
        // and the switch is looked up inside it.
        Switch forceSignSwitch = activity.findViewById(R.id.sw_force_sign).findViewById(R.id.switcher);
        assertEquals(forceSign, forceSignSwitch.isChecked());
        // The expected value is read before the click, so the check holds whichever way the stored
        // setting started.
        forceSignSwitch.performClick();
        assertEquals(!forceSign, MapiConfig.getInstance().isForceSign());

        Switch traceSwitch = activity.findViewById(R.id.sw_output_request_log).findViewById(R.id.switcher);
        boolean trace = MapiConfig.getInstance().isTraceEnabled();
        traceSwitch.performClick();
        assertEquals(!trace, MapiConfig.getInstance().isTraceEnabled());
    }
}
