/*
 * Kinds of notifications passed to ShieldMonitor.onEvent: view change, motion event and scroll.
 */
package com.dianping.shield.component.shielder.monitor;

public enum ShieldMonitorEvent {
    ON_VIEW_CHANGE, ON_MOTION_EVENT, ON_SCROLL
}
