/*
 * Routes each event from the two interceptor hooks to a type-specific method, using instanceof
 * checks for CPU, memory, FPS, speed-meter, traffic and laggy events. Events of any other type are
 * ignored. Each type-specific method here has an empty body, so a subclass overrides only the ones
 * it needs. The checks run in a fixed order, and only the first match is called, so a single event
 * never reaches two handlers.
 */
package com.meituan.metrics.interceptor;

import com.meituan.metrics.laggy.LaggyEvent;
import com.meituan.metrics.model.AbstractEvent;
import com.meituan.metrics.sampler.cpu.CpuEvent;
import com.meituan.metrics.sampler.fps.FpsEvent;
import com.meituan.metrics.sampler.memory.MemoryEvent;
import com.meituan.metrics.speedmeter.SpeedMeterEvent;
import com.meituan.metrics.traffic.TrafficEvent;

public class MetricsDefaultInterceptor implements MetricsInterceptor {
    /**
     * An event matching none of the six types returns without any call.
     */
    @Override
    public void onReportEvent(AbstractEvent event) {
        if (event instanceof CpuEvent) {
            onReportCpuEvent((CpuEvent) event);
        } else if (event instanceof MemoryEvent) {
            onReportMemoryEvent((MemoryEvent) event);
        } else if (event instanceof FpsEvent) {
            onReportFpsEvent((FpsEvent) event);
        } else if (event instanceof SpeedMeterEvent) {
            onReportSpeedMeterEvent((SpeedMeterEvent) event);
        } else if (event instanceof TrafficEvent) {
            onReportTrafficEvent((TrafficEvent) event);
        } else if (event instanceof LaggyEvent) {
            onReportLaggyEvent((LaggyEvent) event);
        }
    }

    /**
     * Uses the same type order as onReportEvent, so both hooks classify an event the same way.
     */
    @Override
    public void onNewEvent(AbstractEvent event) {
        if (event instanceof CpuEvent) {
            onNewCpuEvent((CpuEvent) event);
        } else if (event instanceof MemoryEvent) {
            onNewMemoryEvent((MemoryEvent) event);
        } else if (event instanceof FpsEvent) {
            onNewFpsEvent((FpsEvent) event);
        } else if (event instanceof SpeedMeterEvent) {
            onNewSpeedMeterEvent((SpeedMeterEvent) event);
        } else if (event instanceof TrafficEvent) {
            onNewTrafficEvent((TrafficEvent) event);
        } else if (event instanceof LaggyEvent) {
            onNewLaggyEvent((LaggyEvent) event);
        }
    }

    /**
     * Does nothing by default; a subclass overrides it to act on reported CPU events.
     */
    public void onReportCpuEvent(CpuEvent event) {

    }

    public void onReportMemoryEvent(MemoryEvent event) {

    }

    public void onReportFpsEvent(FpsEvent event) {

    }

    public void onReportSpeedMeterEvent(SpeedMeterEvent event) {

    }

    public void onReportTrafficEvent(TrafficEvent event) {

    }

    public void onReportLaggyEvent(LaggyEvent event) {

    }

    public void onNewCpuEvent(CpuEvent event) {

    }

    public void onNewMemoryEvent(MemoryEvent event) {

    }

    public void onNewFpsEvent(FpsEvent event) {

    }

    public void onNewLaggyEvent(LaggyEvent event) {

    }

    public void onNewSpeedMeterEvent(SpeedMeterEvent event) {

    }

    public void onNewTrafficEvent(TrafficEvent event) {

    }
}
