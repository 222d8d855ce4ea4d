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

    /**
     * The command a call is reported under: the command itself unless the monitor maps it.
     */
    default String getCommand(String command) {
        return command;
    }

    /**
     * A pv with server ip, every call reported, or at the given sampling rate.
     */
    default void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                     int responseTime, String ip) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, 100);
    }

    default void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes,
                     int responseTime, String ip, int samplingRate) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, null, samplingRate);
    }

    /**
     * A pv with its retries, category, source, trace id, tags, metrics and message, reported as a pv4 with its
     * extra text.
     */
    default void pvCat(long time, String command, int network, int tunnel, int code, int requestBytes,
                       int responseBytes, int responseTime, int retryCount, String ip, String extend, int samplingRate,
                       String category, String source, String traceId, java.util.HashMap<String, String> tags,
                       java.util.HashMap<String, String> metrics, String message, String detail) {
        pv4(time, command, network, tunnel, code, requestBytes, responseBytes, responseTime, ip, extend, samplingRate);
    }

    /**
     * Sends what is waiting; a monitor that sends each pv at once has nothing to do.
     */
    default void flush() {
    }
}
