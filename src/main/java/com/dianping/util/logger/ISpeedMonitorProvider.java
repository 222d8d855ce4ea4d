/*
 * Supplies speed monitors to MapiLogger, either looked up by key or the default one.
 */
package com.dianping.util.logger;

public interface ISpeedMonitorProvider {
	ISpeedMonitor getMonitor(String key);
	ISpeedMonitor getDefaultMonitor();
}
