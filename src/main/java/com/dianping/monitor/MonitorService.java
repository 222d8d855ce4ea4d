package com.dianping.monitor;

/**
 * Reports one network call (a "pv") to the monitoring backend.
 */
public interface MonitorService {

    /**
     * @param time          when the call happened, 0 for now
     * @param command       the call's command, usually host and path
     * @param network       network type, 0 to detect it
     * @param tunnel        the tunnel the call used
     * @param code          result code
     * @param requestBytes  bytes sent
     * @param responseBytes bytes received
     * @param responseTime  duration in milliseconds
     * @param ip            server ip, may be null
     * @param extend        extra text, may be null
     * @param samplingRate  percent of calls reported
     */
    void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
             int responseTime, String ip, String extend, int samplingRate);

    /**
     * A pv with server ip and extra text, every call reported.
     */
    default void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                     int responseTime, String ip, String extend) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, 100);
    }

    /**
     * A plain pv, every call reported.
     */
    default void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                    int responseTime) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, null, null, 100);
    }
}
