package com.meituan.metrics.laggy;

import com.meituan.metrics.model.AbstractEvent;

/**
 * The kind of event a main-thread lag (a laggy frame or message) reports; interceptors sort events
 * by it.
 */
public abstract class LaggyEvent extends AbstractEvent {
}
