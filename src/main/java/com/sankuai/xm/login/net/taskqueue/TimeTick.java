package com.sankuai.xm.login.net.taskqueue;

import android.os.SystemClock;

/**
 * The task queues' clock: milliseconds since boot, which wall-clock changes do not move.
 */
public class TimeTick {

    public static long now() {
        return SystemClock.elapsedRealtime();
    }
}
