// Stand-in for the logging SDK's upload monitor, a report server: each upload's type, size and
// result code goes to the device log.
package com.dianping.networklog.monitor;

import android.util.Log;

public final class UploadMonitor {
    private static final UploadMonitor INSTANCE = new UploadMonitor();

    public static UploadMonitor getInstance() {
        return INSTANCE;
    }

    public void reportUpload(int uploadType, int size, int code) {
        Log.d("UploadMonitor", "upload type " + uploadType + ", " + size + " bytes: " + code);
    }
}
