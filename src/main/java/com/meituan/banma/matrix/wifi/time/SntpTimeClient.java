/*
 * Implements doSync by querying the configured NTP servers on an AsyncTask background thread and
 * reporting through the base class callbacks. Servers are tried in list order and the first answer
 * wins. onSyncFailed is called only when every server fails, with the time spent on all attempts.
 */
package com.meituan.banma.matrix.wifi.time;

import android.os.AsyncTask;
import android.os.SystemClock;

import com.meituan.banma.matrix.wifi.log.MatrixLog;

public class SntpTimeClient extends AbstractSyncTimeClient{
    private static final String SOURCE_NAME = "Sntp";
    /** The time servers, HOST[:PORT] each: the setting matrix.ntp.servers, for a test or a local server. */
    public static final String[] NTP_SERVERS = System.getProperty("matrix.ntp.servers", "cn.pool.ntp.org,pool.ntp.org,tw.pool.ntp.org").split(",");
    private static AsyncTask<Void, Void, Void> syncTask;

    public SntpTimeClient() {
    }

    private static boolean isOffsetLarge(long offset) {
        // True when the offset exceeds ten minutes in either direction, for example -700000 ms.
        return Math.abs(offset) > 600000L;
    }

    private static void warnIfOffsetLarge(long offset, String sntpServerName, String sntpServerHost) {
        // Only logs; onSyncSucceeded has already stored the offset.
        if (isOffsetLarge(offset)) {
            System.currentTimeMillis();
            MatrixLog.logError("AbstractSyncTimeClient", "同步时间偏差值大于10分钟");
        }
    }

    @Override
    protected void doSync() {
        (new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                long startTime = SystemClock.elapsedRealtime();
                for (String server : SntpTimeClient.NTP_SERVERS) {
                    SntpClient client = new SntpClient();
                    // Each server gets a 10000 ms receive timeout, so the three default servers
                    // can take about 30 s plus name lookups before the sync fails.
                    if (client.requestTime(server, 10000)) {
                        long offset = client.getClockOffset();
                        // The cost is measured from before the first server, so it includes any
                        // servers that failed earlier.
                        long timeCost = SystemClock.elapsedRealtime() - startTime;
                        SntpTimeClient.this.onSyncSucceeded(offset, client.getCorrectedTime(), "Sntp", server, timeCost);
                        SntpTimeClient.warnIfOffsetLarge(offset, server, client.getServerAddress());
                        return null;
                    }
                }

                long elapsed = SystemClock.elapsedRealtime() - startTime;
                SntpTimeClient.this.onSyncFailed("sntp server all error", SntpTimeClient.SOURCE_NAME, elapsed);
                return null;
            }
        }).execute(new Void[0]);
    }


}
