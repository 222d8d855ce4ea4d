/*
 * Runs IPCManager.init under Robolectric with a delegate whose callbacks register a logger, a
 * service with its binder under a process and name, and a provider address, then checks that each
 * lookup returns what was registered. It ends by logging one event and checking the logger
 * received it formatted from the tag, class and time values.
 */
package com.android.meituan.multiprocess;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;

import com.android.meituan.multiprocess.init.IIPCInitDelegate;
import com.android.meituan.multiprocess.init.TypeTransferInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IPCManagerTest {

    /**
     * An empty subclass, so the fetcher below has a concrete manager type to return.
     */
    static class AuthManager extends BaseModuleManager {
    }

    @Test
    public void initRegistersTheHostsLoggersServicesAndProviders() {
        final AuthManager manager = new AuthManager();
        final Binder binder = new Binder();
        // Final because the anonymous logger appends to it.
        final List<String> logged = new ArrayList<>();
        Context context = RuntimeEnvironment.getApplication();

        IPCManager.init(context, new IIPCInitDelegate() {
            @Override
            public void setLog(IPCInitializer initializer) {
                initializer.addLogger(new ILog() {
                    @Override
                    public void log(String tag, Map<String, String> values) {
                        // Joins the tag with the event's class and time entries, which the last
                        // assertion reads back.
                        logged.add(tag + " " + values.get(IPCLog.CLAZZ) + " " + values.get(IPCLog.TIME));
                    }
                });
            }

            @Override
            public void addServiceManager(IPCInitializer initializer) {
                // Both fetchers ignore the process and return fixed objects, so the lookups can be
                // checked with assertSame.
                initializer.registerService("main", "auth", new ServiceRegister.ServiceFetcher<AuthManager>() {
                    @Override
                    public AuthManager fetch(String process) {
                        return manager;
                    }
                }, new ServiceRegister.ServiceImpFetcher<IBinder>() {
                    @Override
                    public IBinder fetch(String process) {
                        return binder;
                    }
                });
            }

            @Override
            public void addService(IPCInitializer initializer) {
                initializer.registerProvider("msi_app", "content://app.MSIIPCMainContentProvider");
            }

            @Override
            public void onAddTypeTransfer(TypeTransferInitializer typeTransferInitializer) {
            }
        });

        assertSame(context, IPCManager.getContext());
        assertSame(manager, ServiceRegister.getService("main", "auth"));
        assertSame(binder, ServiceRegister.getBinder("main", "auth"));
        // A lookup under a different process name finds nothing, although the service name
        // matches.
        assertNull(ServiceRegister.getService("", "auth"));
        assertEquals("content://app.MSIIPCMainContentProvider", IPCServiceManager.getInstance().getService("msi_app"));

        // Expected to reach the registered logger once, with the tag written as "binder", the
        // class's full name and the time as text.
        IPCLog.logEvent(IPCLog.BINDER, String.class, null, 1500);
        assertEquals(1, logged.size());
        assertEquals("binder java.lang.String 1500", logged.get(0));
    }
}
