package com.meituan.metrics.traffic;

/**
 * Hears each trace's data as it is saved or fetched for the report, with a label telling which.
 */
public interface TrafficDispatcher {

    void dispatch(String data, String label);
}
