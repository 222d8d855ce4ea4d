/*
 * Sets up MSI's IPC, then IPCManager with a delegate whose only registration is a service named
 * "msi_" plus the package name, with module key "location" and one fixed Binder. It then calls
 * MSIIPCMainContentProvider through the content resolver with METHOD_GET_BINDER. The answer must
 * hold that exact Binder for "location" and no binder for "camera". MSIIPCInit.init runs before
 * IPCManager.init in this test.
 */
package com.meituan.msi.init;

import android.app.Application;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.android.meituan.multiprocess.BaseModuleManager;
import com.android.meituan.multiprocess.IPCBaseContentProvider;
import com.android.meituan.multiprocess.IPCInitializer;
import com.android.meituan.multiprocess.IPCManager;
import com.android.meituan.multiprocess.init.IIPCInitDelegate;
import com.android.meituan.multiprocess.init.TypeTransferInitializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/**
 * Once MSI's IPC is set up, another process of the app asks MSI's provider (the manifest's
 * MSIIPCMainContentProvider) for a module's binder by its key; a key nothing registered gets none.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MSIIPCProviderTest {

    @Test
    public void anotherProcessGetsTheBinderOfAModuleRegisteredInMsisProcess() {
        Application app = RuntimeEnvironment.getApplication();
        MSIIPCInit.init(app);
        final Binder binder = new Binder();
        // Only addService registers anything; the other delegate hooks are left empty.
        IPCManager.init(app, new IIPCInitDelegate() {
            @Override
            public void setLog(IPCInitializer initializer) {
            }

            @Override
            public void addServiceManager(IPCInitializer initializer) {
            }

            @Override
            public void addService(IPCInitializer initializer) {
                // The module manager is an empty BaseModuleManager, and the binder factory returns
                // the same Binder on every call, so assertSame can compare identity.
                initializer.registerService("msi_" + app.getPackageName(), "location",
                        process -> new BaseModuleManager() {
                        }, process -> binder);
            }

            @Override
            public void onAddTypeTransfer(TypeTransferInitializer typeTransferInitializer) {
            }
        });
        // The authority is the package name followed by ".MSIIPCMainContentProvider".
        Uri provider = Uri.parse("content://" + app.getPackageName() + ".MSIIPCMainContentProvider");

        assertSame(binder, binderOf(app.getContentResolver().call(provider, IPCBaseContentProvider.METHOD_GET_BINDER, "location", null)));
        // The answer Bundle itself must still be non-null for an unregistered key, because
        // binderOf reads from it directly.
        assertNull(binderOf(app.getContentResolver().call(provider, IPCBaseContentProvider.METHOD_GET_BINDER, "camera", null)));
    }

    /**
     * Throws if the provider returns no Bundle at all.
     */
    private static IBinder binderOf(Bundle answer) {
        return answer.getBinder(IPCBaseContentProvider.KEY_BINDER);
    }
}
