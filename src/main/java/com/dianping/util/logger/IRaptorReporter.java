/*
 * Receives what MapiLogger forwards once a reporter is set: tagged numeric values, exceptions with
 * class and message, and counts.
 */
package com.dianping.util.logger;

import java.util.Map;

public interface IRaptorReporter {
	void reportValue(String key, float value, Map<String, String> tags);
	void reportException(Class type, String exceptionName, String message, Exception ex);
	void reportCount(String log, int level, int count);
}
