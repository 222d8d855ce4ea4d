/*
 * Keeps one application context for the whole process and runs the host's setup through a
 * delegate. init stores the context, then passes the same INITIALIZER to setLog, addServiceManager
 * and addService, in that order, and finally passes TYPE_TRANSFER_INITIALIZER to
 * onAddTypeTransfer. INITIALIZER only forwards each call: services go to ServiceRegister,
 * providers to IPCServiceManager and loggers to IPCLog.
 */
package com.android.meituan.multiprocess;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.IBinder;

import com.android.meituan.multiprocess.init.IIPCInitDelegate;
import com.android.meituan.multiprocess.init.TypeTransferInitializer;

/**
 * The entry point of the multi-process SDK: init keeps the application context and lets the host
 * add its loggers, services and providers.
 */
public class IPCManager {

    /**
     * Volatile so that a context stored by init on one thread is seen by getContext and isDebug on
     * others; it stays null until init is given a non-null context.
     */
    private static volatile Context context;

    /**
     * One shared instance goes to all three delegate steps, so a host may register services,
     * providers or loggers from any of them.
     */
    private static final IPCInitializer INITIALIZER = new IPCInitializer() {
        @Override
        public <T extends IBinder, M extends BaseModuleManager> void registerService(String process, String key, ServiceRegister.ServiceFetcher<M> serviceFetcher, ServiceRegister.ServiceImpFetcher<T> serviceImpFetcher) {
            ServiceRegister.register(process, key, serviceFetcher, serviceImpFetcher);
        }

        @Override
        public void registerProvider(String providerName, String authority) {
            IPCServiceManager.getInstance().putService(providerName, authority);
        }

        @Override
        public void addLogger(ILog log) {
            IPCLog.addLog(log);
        }
    };

    private static final TypeTransferInitializer TYPE_TRANSFER_INITIALIZER = new TypeTransferInitializer() {
    };

    /**
     * A null ctx returns at once and keeps any context stored earlier. A null delegate still
     * stores the context but skips all registration. Calling init again replaces the context and
     * runs the delegate's steps again.
     */
    public static void init(Context ctx, IIPCInitDelegate delegate) {
        if (ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (delegate == null) {
            return;
        }
        delegate.setLog(INITIALIZER);
        delegate.addServiceManager(INITIALIZER);
        delegate.addService(INITIALIZER);
        delegate.onAddTypeTransfer(TYPE_TRANSFER_INITIALIZER);
    }

    public static Context getContext() {
        return context;
    }

    /**
     * Debug when the app is built debuggable.
     */
    public static boolean isDebug() {
        // Reads the volatile field once, so the null check and the flag lookup see the same
        // context.
        Context ctx = context;
        return ctx != null && (ctx.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
