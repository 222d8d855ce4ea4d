/*
 * Checks the misc monitor plugins when the native hook library isn't there. Each plugin asks its
 * callback to load the library before it hooks anything. When loading fails, or the native start
 * fails, the plugin stays stopped and its queries return empty lists. `asked` records every
 * library name the plugins request.
 */
package com.meituan.miscmonitor;

import android.app.Application;

import com.meituan.miscmonitor.callback.BugFixCallback;
import com.meituan.miscmonitor.callback.IOMonitorCallback;
import com.meituan.miscmonitor.callback.SockMonitorCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The misc monitor's plugins load the native hook library through their callback before they hook
 * anything: without it (none on the host) the IO monitor stays stopped and reports nothing; a socket
 * monitor whose start fails in the native layer stays stopped too.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MiscMonitorPluginTest {

    @Test
    public void withoutTheHookLibraryNothingRuns() {
        final List<String> asked = new ArrayList<>();
        IOMonitorPlugin io = IOMonitorPlugin.getInstance();
        io.init(new IOMonitorCallback() {
            @Override
            public boolean enable() {
                return true;
            }

            @Override
            public boolean load(String soName) {
                asked.add(soName);
                // Returning false tells the plugin the library did not load, so the start below
                // must leave it stopped.
                return false;
            }
        });
        io.start();
        assertFalse(io.isRunning());
        assertTrue(io.getLongestOpenedIO().isEmpty());
        assertTrue(io.getMaxTimesOpenedIO().isEmpty());

        BugFixPlugin.getInstance().init(new BugFixCallback() {
            @Override
            public boolean enable() {
                return true;
            }

            @Override
            public boolean load(String soName) {
                asked.add(soName);
                return false;
            }
        });
        // The IO and bug-fix plugins each ask once, both for the same library name.
        assertEquals(2, asked.size());
        assertEquals("metrics_monitor", asked.get(0));
        assertEquals("metrics_monitor", asked.get(1));
    }

    @Test
    public void aSocketMonitorWhoseNativeStartFailsStaysStopped() {
        SockMonitorPlugin sock = SockMonitorPlugin.getInstance();
        sock.init(new SockMonitorCallback() {
            @Override
            public boolean enable() {
                return true;
            }

            @Override
            public boolean load(String soName) {
                // The callback claims success although nothing was loaded, so the plugin goes on
                // to its native start, and that start fails on the host.
                return true;
            }
        });
        sock.start();
        assertFalse(sock.isRunning());
        assertTrue(sock.getOpenedSockets().isEmpty());
    }
}
