// Stand-in for the security SDK's error log: the device log.
package com.meituan.android.common.utils.mtguard.MTGLog;

import android.util.Log;

public final class MTGuardLog {
    private MTGuardLog() {
    }

    public static void setErrorLogan(Throwable e) {
        Log.w("MTGuard", "error", e);
    }
}
