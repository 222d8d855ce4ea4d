// Stand-in for the network time (SNTP) clock: no time server is reached; the clock is the device clock plus the last known offset.
package com.meituan.android.time;

import android.content.Context;

public final class SntpClock {

    // server time minus device time, as learned by the last sync
    private static volatile long offsetMillis;

    private static final SntpClock INSTANCE = new SntpClock();

    private volatile SntpCalllBack callBack;

    private SntpClock() {
    }

    public static SntpClock getInstance() {
        return INSTANCE;
    }

    /**
     * Told after each sync whether the clock could be checked against the time server.
     */
    public void setSntpCalllBack(SntpCalllBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Syncs with the time server. There is none to reach, so the offset stays and the callback is
     * told the time is not trusted.
     */
    public void syncTimeWithMeituanServer() {
        SntpCalllBack current = callBack;
        if (current != null) {
            current.trustedTimeCallBack(false);
        }
    }

    /**
     * The current time in milliseconds, corrected by the offset of the last sync.
     */
    public static long currentTimeMillis() {
        return System.currentTimeMillis() + offsetMillis;
    }

    /**
     * Starts a time sync. Without a reachable time server the offset stays as it is.
     */
    public static void syncTime(Context context) {
    }
}
