package com.meituan.metrics.traffic;

import com.meituan.metrics.model.AbstractEvent;

/**
 * The kind of event the traffic monitor reports; interceptors sort events by it.
 */
public abstract class TrafficEvent extends AbstractEvent {
}
