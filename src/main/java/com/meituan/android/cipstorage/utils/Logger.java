package com.meituan.android.cipstorage.utils;

import com.meituan.android.cipstorage.CIPSMetricsContext;

/**
 * Holds the shared ILogger and creates a LogcatLogger tagged CipStorage on first use unless
 * setInstance supplied another. Each getInstance call resets the level to 2 when
 * CIPSMetricsContext.enabled is true and to 7 otherwise.
 */
public class Logger {

	private volatile static ILogger instance;
	public static ILogger getInstance() {
		// Double-checked locking on the volatile field creates the default logger at most once
		// across threads.
		if (instance == null) {
			synchronized (Logger.class) {
				if (instance == null) {
					instance = new LogcatLogger("CipStorage");
				}
			}
		}

		if (CIPSMetricsContext.enabled) {
			instance.setLevel(2);
		} else {
			instance.setLevel(7);
		}
		return instance;
	}

	public static void setInstance(ILogger logger) {
		// A null logger is ignored and the current one stays. Calling this before the first
		// getInstance means the default is never created.
		if (logger != null) {
			instance = logger;
		}
	}
}
