// Stand-in for the video player SDK's statistics reporter: there is no report server here, so each event goes to the log.
package com.meituan.android.mtplayer.video.sniffer;

import android.util.Log;

public final class MTVideoStatisticHelper {

    private MTVideoStatisticHelper() {
    }

    public static void reportEvent(String module, String type, String describe) {
        Log.w("MTVideoStatistic", module + "/" + type + ": " + describe);
    }
}
