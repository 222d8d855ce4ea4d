/*
 * Timing session that is started for a request, marked at named points by lap and stop, then
 * reported.
 */
package com.dianping.util.logger;

public interface ISpeedMonitor {
	void start(String request);
	void lap(String point);
	void stop(String point);
	void report();
}
