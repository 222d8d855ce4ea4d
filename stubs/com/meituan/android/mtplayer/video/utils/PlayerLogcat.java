// Stand-in for the video player SDK's log helper: writes to the log.
package com.meituan.android.mtplayer.video.utils;

import android.util.Log;

public final class PlayerLogcat {

    private PlayerLogcat() {
    }

    public static void log(String message) {
        Log.d("MTPlayer", message);
    }
}
