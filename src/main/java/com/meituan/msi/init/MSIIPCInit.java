/*
 * Sets up the multi-process IPC layer once per process. init builds a process name from the msi_
 * prefix and the package name and hands it to MSIProcessUtil. It then registers a content provider
 * under that name with IPCManager. A volatile flag makes later init calls return early, and
 * setInitialized can clear it so that init runs again.
 */
package com.meituan.msi.init;

import android.content.Context;

import com.android.meituan.multiprocess.IPCInitializer;
import com.android.meituan.multiprocess.IPCManager;
import com.android.meituan.multiprocess.init.IIPCInitDelegate;
import com.android.meituan.multiprocess.init.TypeTransferInitializer;
import com.meituan.msi.util.ipc.MSIProcessUtil;

/**
 * MSI IPC 初始化
 */
public class MSIIPCInit {

    //标记MSI IPC SDK是否已经初始化完成
    private volatile static boolean initialized = false;

    private static final String msiPrefix = "msi_";//process name前缀

    public static void init(Context context) {
        if (isInitialized()) {
            return;
        }
        final String packageName = context.getPackageName();
        MSIProcessUtil.setProcessName(msiPrefix + packageName);
        IPCManager.init(context, new IIPCInitDelegate() {
            // Of the four delegate callbacks, only addService registers anything.
            @Override
            public void setLog(IPCInitializer initializer) {

            }

            @Override
            public void addServiceManager(IPCInitializer initializer) {

            }

            @Override
            public void addService(IPCInitializer initializer) {
                initializer.registerProvider(msiPrefix + packageName, String.format("content://%s.MSIIPCMainContentProvider", packageName));
            }

            @Override
            public void onAddTypeTransfer(TypeTransferInitializer typeTransferInitializer) {
            }
        });
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean inited) {
        initialized = inited;
    }
}
