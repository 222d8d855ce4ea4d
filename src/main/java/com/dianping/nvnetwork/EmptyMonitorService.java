/*
 * A MonitorService that accepts every call and discards it: getCommand answers null, and each pv,
 * pv3, pv4, pvCat and flush body is empty, so code can report through it without first checking
 * whether a real monitor is present.
 */
package com.dianping.nvnetwork;

import com.dianping.monitor.MonitorService;

import java.util.HashMap;

class EmptyMonitorService implements MonitorService {
    @Override
    public String getCommand(String command) {
        // Returns null for any command, so a caller that uses the result must handle null.
        return null;
    }

    @Override
    public void pv(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime) {

    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip) {

    }

    @Override
    public void pv3(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, int sampleRate) {

    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend) {

    }

    @Override
    public void pv4(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, String ip, String extend, int sampleRate) {

    }

    /**
     * Like the other reporting methods, it reads and keeps none of the tags, metrics or other
     * arguments.
     */
    @Override
    public void pvCat(long time, String command, int network, int tunnel, int code, int requestBytes, int responseBytes, int responseTime, int retryCount, String ip, String extend, int sampleRate, String category, String source, String traceId, HashMap<String, String> tags, HashMap<String, String> metrics, String message, String detail) {

    }

    @Override
    public void flush() {

    }
}
