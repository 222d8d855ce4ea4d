/*
 * A content provider that reports as its process name the value MSIProcessUtil holds, which
 * MSIIPCInit sets to msi_ plus the package name.
 */
package com.meituan.msi.init;

import com.android.meituan.multiprocess.IPCBaseContentProvider;
import com.meituan.msi.util.ipc.MSIProcessUtil;

public class MSIIPCMainContentProvider extends IPCBaseContentProvider {

    @Override
    public String getProcessName() {
        return MSIProcessUtil.getProcessName();
    }
}
