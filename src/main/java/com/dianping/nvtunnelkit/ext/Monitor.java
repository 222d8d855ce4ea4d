package com.dianping.nvtunnelkit.ext;

import android.util.Log;

import com.dianping.nvtunnelkit.logger.LogTagUtils;

/**
 * The tunnel kit's monitor: each event (a command with its code and times) goes to the log.
 */
public class Monitor {
    private static final String TAG = LogTagUtils.buildTag("Monitor");
    private static final Monitor INSTANCE = new Monitor();

    public static Monitor getInstance() {
        return INSTANCE;
    }

    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes,
                    int responseBytes, int responseTime, String ip, String extend) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, 100);
    }

    /**
     * A full event: its command, code and times, the sample rate and the extra fields; the extend
     * (the last one) goes to the log with them.
     */
    public void report(long time, String command, int network, int tunnel, int retry, int requestBytes, int code,
                       int responseBytes, int upstreamTime, int responseTime, String ip, String host, int sampleRate,
                       String field1, String field2, String field3, String field4, String field5, String field6,
                       String field7, String extend) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, sampleRate);
    }

    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes,
                    int responseBytes, int responseTime, String ip, String extend, int sampleRate) {
        Log.i(TAG, command + " code=" + code + " tunnel=" + tunnel + " time=" + responseTime
                + (extend == null ? "" : " " + extend));
    }
}
