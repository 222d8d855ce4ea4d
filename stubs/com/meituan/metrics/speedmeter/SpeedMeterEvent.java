// Stand-in for the metrics SDK's page-speed (speed meter) event type; interceptors sort events by it.
package com.meituan.metrics.speedmeter;

import com.meituan.metrics.model.AbstractEvent;

public abstract class SpeedMeterEvent extends AbstractEvent {
}
