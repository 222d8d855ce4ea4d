// Stand-in for the push SDK's statistics sender, a report server: statistics go to the push log.
package com.dianping.base.push.pushservice;

import android.content.Context;

public final class StatisticsHelper {
    private static final String TAG = "PushStatistics";
    private static volatile StatisticsHelper instance;

    private StatisticsHelper() {
    }

    public static StatisticsHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (StatisticsHelper.class) {
                if (instance == null) {
                    instance = new StatisticsHelper();
                }
            }
        }
        return instance;
    }

    public void send(String statistics) {
        Log.debug(TAG, "send " + statistics);
    }

    public void sendStatistics(String statistics) {
        send(statistics);
    }

    public void reportEvent(String eventId, String value) {
        Log.debug(TAG, "event " + eventId + " " + value);
    }
}
